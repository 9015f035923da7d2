/*
 * Wraps a TTRewardVideoAd from the bytedance openadsdk as a RewardAdInfo. onLoaded attaches a
 * download listener with empty bodies; setListener attaches an interaction listener that relays to
 * a RewardAdListener; show plays the video on the given Activity. Availability ends
 * ONE_HOUR_MILLIS after construction and, for preload, also after cachedTime, and the ad type is
 * derived from the SDK's interaction type.
 */
package com.cmcm.ad.g.a.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.ad.task.TaskConstants;
import com.cmcm.ad.g.a.contract.RewardAdListener;

/**
 * @ClassName: TtRewardAd
 */
public final class TtRewardAd extends RewardAdBase {

    private TTRewardVideoAd ttAd;

    public TtRewardAd(String placementId, String sourceTag, int sourceType,
                      TTRewardVideoAd ttAd) {
        super(placementId, sourceTag, sourceType);
        this.ttAd = ttAd;
    }

    @Override
    public void onLoaded() { // 设置空的下载监听
        // Every download callback is empty, so download progress is neither reported nor
        // forwarded.
        ttAd.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    @Override
    public void setListener(final RewardAdListener listener) { // 设置回调
        // Callbacks are forwarded: show to onShow, bar click to onClick, close to onClose, video
        // complete to onComplete. A video error becomes onError with fixed code 10008. The reward
        // result passes through unchanged.
        ttAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onVideoError() {
                if (listener != null) {
                    listener.onError(10008, "video file download failure");
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                if (listener != null) {
                    listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }
        });
    }

    @Override
    public void show(Activity activity) {    // 展示激励视频广告
        // Events during playback reach only the interaction listener installed by setListener.
        ttAd.showRewardVideoAd(activity);
    }

    @Override
    public boolean isAvailable(boolean preloadOnly) {
        // An ad loaded longer ago than ONE_HOUR_MILLIS fails both checks; one freshly loaded but
        // with cachedTime still 0 fails only the preload check.
        if (preloadOnly) {
            return isValid() && (System.currentTimeMillis() - cachedTime)
                    < TaskConstants.ONE_HOUR_MILLIS;
        }

        return isValid();
    }

    @Override
    public int getAdType() {
        int adType;
        // Interaction type 4 gives 1, 3 gives 2, 2 gives 3; anything else, e.g. 5, gives 5, and no
        // value yields 4.
        int priority = ttAd.getInteractionType();
        switch (priority) {
            case 4:
                adType = 1;
                break;
            case 3:
                adType = 2;
                break;
            case 2:
                adType = 3;
                break;
            default:
                adType = 5;
                break;
        }

        return adType;
    }

    @Override
    public int getWeight() {
        // Fixed weight, not taken from the SDK ad.
        return 8009;
    }

    @Override
    public String getSdkName() {
        return "com.tt.ad";
    }

    @Override
    public byte getChannelCode() {
        return 3;
    }

    /**
     * A null ttAd counts as unavailable regardless of time.
     */
    private boolean isValid() {
        return ttAd != null
                && System.currentTimeMillis() - loadTime < TaskConstants.ONE_HOUR_MILLIS;
    }

}
