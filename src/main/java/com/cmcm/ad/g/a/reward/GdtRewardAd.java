/*
 * Wraps a RewardVideoAdHolder as a RewardAdInfo for the channel backed by that holder. setListener
 * installs a FullScreenListener on the holder to relay show-time events; show switches the holder
 * to its show stage and starts playback only if it has not been shown. Availability is time based:
 * within CACHE_EXPIRE_MILLIS of construction and, for preload, also of cachedTime.
 */
package com.cmcm.ad.g.a.reward;

import android.app.Activity;

import com.cmcm.ad.task.TaskConstants;
import com.cmcm.ad.g.a.contract.RewardAdListener;

/**
 *
 * @ClassName: GdtRewardAd
 */
public final class GdtRewardAd extends RewardAdBase {
    private RewardVideoAdHolder holder;

    public GdtRewardAd(String placementId, String sourceTag, int sourceType, RewardVideoAdHolder holder) {
        super(placementId, sourceTag, sourceType);
        this.holder = holder;
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void setListener(final RewardAdListener listener) {
        // The holder is shared by every GdtRewardAd from one channel, so the latest setListener
        // replaces the relay for all of them.
        holder.fullListener = new RewardVideoAdHolder.FullScreenListener() {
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
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (listener != null) {
                    listener.onError(errorCode, msg);
                }
            }
        };
    }

    @Override
    public void show(Activity activity) {
        // Stage 1 is set before showAD so that errors the holder reports during the show go to
        // fullListener, not loadListener.
        holder.stage = 1;
        if (holder.rewardVideoAd == null || !holder.rewardVideoAd.hasShown()) {
            if (holder.rewardVideoAd != null) {
                holder.rewardVideoAd.showAD();
            } else {
                // With no RewardVideoAD the failure goes through loadListener, not the show
                // listener.
                holder.loadListener.onError(-1, "parameterId格式错误");
            }
        } else {
            // fullListener is called here without a null check, so a repeat show relies on
            // setListener having run.
            holder.fullListener.onError(-1, "重复展示");
        }
    }

    @Override
    public boolean isAvailable(boolean preloadOnly) {
        // Both windows must hold: loaded 10 minutes ago and cached 5 minutes ago passes only if
        // CACHE_EXPIRE_MILLIS exceeds 10 minutes; with cachedTime still 0 the difference is the
        // whole epoch time, so a never-cached ad fails.
        if (preloadOnly) {
            return isValid() && (System.currentTimeMillis() - cachedTime)
                    < TaskConstants.CACHE_EXPIRE_MILLIS;
        }

        return isValid();
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public int getWeight() {
        // Fixed weight, not taken from the SDK ad.
        return 500;
    }

    @Override
    public String getSdkName() {
        return "com.gdt.ad";
    }

    @Override
    public byte getChannelCode() {
        return 2;
    }

    private boolean isValid() {
        return holder != null && System.currentTimeMillis() - loadTime < TaskConstants.CACHE_EXPIRE_MILLIS;
    }

}
