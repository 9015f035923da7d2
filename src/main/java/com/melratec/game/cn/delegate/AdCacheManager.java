/*
 * Singleton gate in front of RewardVideoAdManager: each reward-video call is forwarded only while
 * ReportSwitches.isAdsEnabled() is true. The switch is read on every call, so flipping it takes
 * effect on the next request. When ads are disabled, checkCache answers false and the other three
 * methods send error 66666 "ad config is disable" to the caller's callback or listener. They do
 * not touch the manager. loadAd always wraps its callback in a TimeoutCallback. preloadAd and
 * showAd add logging wrappers only when isLogFileEnabled() is true.
 */
package com.melratec.game.cn.delegate;

import android.app.Activity;

import com.cmcm.ad.rewardvideo.RewardVideoAdManager;
import com.cmcm.ad.g.a.contract.AdManagerApi;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.melratec.game.cn.config.ReportSwitches;
import com.drarivik.log.AppLog;

/**
 * 广告缓存管理类
 */
public class AdCacheManager implements AdManagerApi {

    /**
     * Holder idiom: the instance is created when getInstance first loads Holder, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static final class Holder {
        private static AdCacheManager instance = new AdCacheManager();
    }

    public static AdCacheManager getInstance() {
        return Holder.instance;
    }

    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private AdCacheManager() {
    }

    @Override
    public boolean checkCache(String placementId, boolean remove) {
        // The remove flag is passed through untouched; with ads disabled the answer is false
        // whatever the cache holds.
        if (ReportSwitches.isAdsEnabled()) {
            return RewardVideoAdManager.getInstance().checkCache(placementId, remove);
        } else {
            return false;
        }
    }

    @Override
    public void loadAd(final String placementId, int orientation, RewardAdCallback callback) {
        if (ReportSwitches.isAdsEnabled()) {
            // The callback is wrapped even when it is null, because TimeoutCallback null-checks
            // before forwarding; the wrapper adds the load deadline for its listed placements.
            RewardVideoAdManager.getInstance().loadAd(placementId, orientation, new TimeoutCallback(placementId, callback));
        } else {
            // A null callback means the disabled state is reported to nobody.
            if (callback != null) {
                callback.onError(66666, "ad config is disable");
            }
        }
    }

    @Override
    public void preloadAd(final String placementId, int orientation, final RewardAdCallback callback) {
        if (ReportSwitches.isAdsEnabled()) {
            // Without log-to-file the caller's callback, possibly null, goes to the manager
            // unchanged.
            RewardAdCallback rewardCallback = callback;
            if (ReportSwitches.isLogFileEnabled()) {
                // Each wrapper method forwards to the caller first and logs afterwards, so a
                // callback that throws skips the log line.
                rewardCallback = new RewardAdCallback() {
                    @Override
                    public void onError(int error, String msg) {
                        if (callback != null) {
                            callback.onError(error, msg);
                        }
                        AppLog.logToFile("AdDelegateManager", "Pre onError: " + error + ",msg:" + msg + ", id:" + placementId);
                    }

                    @Override
                    public void onLoad(RewardAdInfo rewardAdInfo) {
                        if (callback != null) {
                            callback.onLoad(rewardAdInfo);
                        }
                        AppLog.logToFile("AdDelegateManager", "Pre:onRewardVideoAdLoad: " + placementId);
                    }

                    @Override
                    public void onCache(RewardAdInfo rewardAdInfo) {
                        if (callback != null) {
                            callback.onCache(rewardAdInfo);
                        }
                        AppLog.logToFile("AdDelegateManager", "Pre:onRewardVideoAdCached: " + placementId);
                    }
                };
            }
            // Only preloadAd skips the TimeoutCallback wrapper; preload errors carry the SDK's own
            // codes and no 8899 timeout.
            RewardVideoAdManager.getInstance().preloadAd(placementId, orientation, rewardCallback);
        } else {
            if (callback != null) {
                callback.onError(66666, "ad config is disable");
            }
        }
    }

    @Override
    public void showAd(Activity act, final RewardAdInfo rewardAdInfo, final RewardAdListener rewardAdListener) {
        if (ReportSwitches.isAdsEnabled()) {
            // Same pattern as preloadAd: the listener is passed through as is unless log-to-file
            // is on.
            RewardAdListener adListener = rewardAdListener;
            if (ReportSwitches.isLogFileEnabled()) {
                // Every wrapper method logs the placement id, or "RwdAd null" when rewardAdInfo is
                // null, after forwarding the event.
                adListener = new RewardAdListener() {
                    @Override
                    public void onShow() {
                        if (rewardAdListener != null) {
                            rewardAdListener.onShow();
                        }
                        AppLog.logToFile("AdDelegateManager", "onAdShow: " + (rewardAdInfo != null ? rewardAdInfo.getPlacementId() : "RwdAd null"));
                    }

                    @Override
                    public void onClick() {
                        if (rewardAdListener != null) {
                            rewardAdListener.onClick();
                        }
                        AppLog.logToFile("AdDelegateManager", "onAdVideoBarClick: " + (rewardAdInfo != null ? rewardAdInfo.getPlacementId() : "RwdAd null"));
                    }

                    @Override
                    public void onClose() {
                        if (rewardAdListener != null) {
                            rewardAdListener.onClose();
                        }
                        AppLog.logToFile("AdDelegateManager", "onAdClose: " + (rewardAdInfo != null ? rewardAdInfo.getPlacementId() : "RwdAd null"));
                    }

                    @Override
                    public void onComplete() {
                        if (rewardAdListener != null) {
                            rewardAdListener.onComplete();
                        }
                        AppLog.logToFile("AdDelegateManager", "onVideoComplete: " + (rewardAdInfo != null ? rewardAdInfo.getPlacementId() : "RwdAd null"));
                    }

                    @Override
                    public void onError(int error, String msg) {
                        if (rewardAdListener != null) {
                            rewardAdListener.onError(error, msg);
                        }
                        // Unlike the preload wrapper, this log line omits the error code and
                        // message.
                        AppLog.logToFile("AdDelegateManager", "onAdError: " + (rewardAdInfo != null ? rewardAdInfo.getPlacementId() : "RwdAd null"));
                    }
                };
            }
            // A null rewardAdInfo or act is handed to the manager without any check here.
            RewardVideoAdManager.getInstance().showAd(act, rewardAdInfo, adListener);
        } else {
            // With ads disabled, showAd reports error 66666 through the listener and onShow is
            // never called.
            if (rewardAdListener != null) {
                rewardAdListener.onError(66666, "ad config is disable");
            }
        }
    }
}
