/*
 * Wraps an AdItem from the SDK's data manager as a RewardAdInfo. show hands the item to the
 * RewardVideoLauncher singleton with a launcher listener that relays each event to the listener
 * field; the field is read when an event fires, so a listener set after show still receives later
 * events. Availability depends only on the item being present and not installed, with no time
 * limit.
 */
package com.cmcm.ad.g.a.reward;

import android.app.Activity;

import com.cmcm.ad.RewardVideoLauncher;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.g.a.contract.RewardAdListener;

/**
 *
 * @ClassName: CmcmRewardAd
 */
public final class CmcmRewardAd extends RewardAdBase {

    private AdItem response;

    RewardAdListener listener;

    public CmcmRewardAd(String placementId, String sourceTag, int sourceType, AdItem response) {
        super(placementId, sourceTag, sourceType);
        this.response = response;
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The launcher listener relays show, click, close, completion and error only, so the
        // caller's onRewardVerify is never invoked by this class.
        RewardVideoLauncher.getInstance().launch(response, activity, new RewardVideoLauncher.RewardListener() {
            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listener != null) {
                    listener.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public boolean isAvailable(boolean preloadOnly) {
        // Both branches give the same result; preloadOnly has no effect and cachedTime is not
        // consulted.
        if (preloadOnly) {
            return response != null && !response.isInstalled();
        }
        return response != null && !response.isInstalled();
    }

    @Override
    public int getAdType() {
        int adType;
        // Priorities 1 to 4 map to themselves; any other value, e.g. 0 or 7, gives 5.
        int priority = response.getPriority();
        switch (priority) {
            case 1:
                adType = 1;
                break;
            case 2:
                adType = 2;
                break;
            case 3:
                adType = 3;
                break;
            case 4:
                adType = 4;
                break;
            default:
                adType = 5;
                break;
        }

        return adType;
    }

    @Override
    public int getWeight() {
        // Weight is the item's impressions count, not a fixed number as in the other ad types.
        return response.getImpressions();
    }

    @Override
    public String getSdkName() {
        // The reported SDK name is the item's own placement id.
        return response.getPlacementId();
    }

    @Override
    public byte getChannelCode() {
        return 4;
    }

}
