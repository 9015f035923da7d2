/*
 * Handles reward-video ads for one game through the shared RewardVideoManager. Loads and readiness
 * checks use a slot id resolved from the scene map, and loads report through RewardVideoListener,
 * which tells the caller once per load. Each show binds a fresh RewardCallback that forwards show,
 * click and close to the caller and, on close, preloads the next video for the same slot. showAd
 * needs a live MainActivity, and destroy both unbinds this unit's callbacks and clears the
 * manager's shared caches and listener lists.
 */
package com.melratec.game.ad.unit;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.ad.RewardVideoManager;
import com.cmcm.ad.data.dataProvider.adlogic.report.GameListAdEvent;
import com.melratec.game.MainActivity;
import com.melratec.game.ad.handler.AdTypeHandler;
import com.melratec.game.ad.reward.callback.RewardAdListener;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.ad.callback.AdLoadListener;
import com.pelvito.sdk.ad.callback.AdShowCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName RewardVideoAdUnit
 */
public final class RewardVideoAdUnit implements AdTypeHandler {

    String gameId;
    private String defaultAppId = "YOUR_REWARD_VIDEO_SLOT_ID";
    /**
     * Replaced by the constructor's map when one is given; otherwise empty, so every scene falls
     * back to defaultAppId.
     */
    private Map<String, String> idMap = new HashMap<>();
    // 加载视频监听回调
    private List<RewardVideoListener> listeners = new ArrayList<>();
    /**
     * These first instances are replaced on every show and released in destroy.
     */
    private RewardAdListener adListener = new RewardAdListener();
    // 广告后台预加载回调
    private RewardCallback rewardCallback = new RewardCallback();

    public RewardVideoAdUnit(Map<String, String> adConfig) {
        if (adConfig != null) {
            idMap = adConfig;
        }
    }

    @Override
    public void loadAd(String gameScene, AdLoadListener onAdLoadListener) {
        // A fresh listener per load, so its once-only notified flag starts false each time.
        RewardVideoListener rewardListener = new RewardVideoListener();
        rewardListener.listener = onAdLoadListener;
        rewardListener.gameId = gameId;
        // Only the latest load's listener is kept; the list is also cleared in destroy.
        listeners.clear();
        listeners.add(rewardListener);
        String slotId = resolveSlotId(gameScene);
        // 调用AdSdk拉取视频
        RewardVideoManager.getInstance().loadRewardVideo(4,
                rewardListener, slotId);
        // 上报数据分析参数：点击游戏进行预加载
        GameListAdEvent.send((byte) 5, gameId);
    }

    @Override
    public boolean hasAd(String gameScene) {
        // Readiness is decided by the manager for the resolved slot, so hasAd and showAd agree
        // only when given the same scene.
        String slotId = resolveSlotId(gameScene);
        //是否有广告视频
        return RewardVideoManager.getInstance().isKeyRewardReady(slotId);
    }

    @Override
    public void showAd(String gameScene, AdShowCallback adCallback) {
        // With no activity, or one that is finishing, the show is dropped and adCallback gets no
        // call at all.
        if (MainActivity.getInstance() == null ||
                MainActivity.getInstance().isFinishing()) {
            return;
        }
        String slotId = resolveSlotId(gameScene);
        // Each show gets its own RewardCallback and adListener, so a second show before the first
        // closes does not redirect the first show's callbacks.
        rewardCallback = new RewardCallback();
        rewardCallback.bind(adCallback, slotId, gameId);
        adListener = new RewardAdListener();
        adListener.callback = rewardCallback;
        adListener.statsTag = gameId;
        RewardVideoManager.getInstance().showRewardVideo(4,
                MainActivity.getInstance(), adListener, slotId);
    }

    /**
     * 回收广告位，清空相关资源
     */
    @Override
    public void destroy() {
        // Binding nulls means a close event arriving after destroy forwards nothing to the old
        // caller.
        if (rewardCallback != null) {
            rewardCallback.bind(null, null, "");
            rewardCallback = null;
        }
        if (adListener != null) {
            adListener.callback = null;
            adListener.statsTag = "";
            adListener = null;
        }
        if (listeners != null) {
            listeners.clear();
        }
        // The manager is a shared instance, so clearing its cached ads and listener lists drops
        // preloaded videos and pending callbacks for every slot, not only this unit's.
        RewardVideoManager manager = RewardVideoManager.getInstance();
        if (manager.cachedAds != null) {
            manager.cachedAds.clear();
        }
        if (manager.loadListeners != null) {
            manager.loadListeners.clear();
        }
        if (manager.showListeners != null) {
            manager.showListeners.clear();
        }
    }

    /**
     * 检索合适的广告源Id
     *
     * @param gameScene 游戏场景
     * @return 广告源Id
     */
    private String resolveSlotId(String gameScene) {
        String slotId = idMap.get(gameScene);
        // Example: with map {default: R1}, scene boss yields R1; scene default with an empty map
        // yields defaultAppId.
        if (!"default".equals(gameScene) && TextUtils.isEmpty(slotId)) {
            slotId = idMap.get("default"); // 获取默认值
        }
        if (TextUtils.isEmpty(slotId)) {
            slotId = defaultAppId;
        }
        AppLog.isDebug();
        return slotId;
    }

    /**
     * Both onRewardVideoAdLoad and onRewardVideoCached may fire for one load, but the listener is
     * notified only once. Only the first one sends event 6.
     */
    private static final class RewardVideoListener implements TTAdNative.RewardVideoAdListener {
        AdLoadListener listener;
        String gameId;
        private boolean notified;

        public RewardVideoListener() {
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Errors are forwarded every time and are not guarded by notified.
            if (listener != null) {
                listener.onAdLoadFailed(errorCode);
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            // Event 6 is sent on each ad-load callback, whether or not the caller was already
            // notified.
            if (listener != null && !notified) {
                notified = true;
                listener.onAdLoaded();
            }
            //上报数据分析参数：奖励视频拉取结束
            GameListAdEvent.send((byte) 6, gameId);
        }

        @Override
        public void onRewardVideoCached() {
            if (listener != null && !notified) {
                notified = true;
                listener.onAdLoaded();
            }
        }
    }

    // 播放回调，关闭后预加载下一个视频
    private static final class RewardCallback implements AdShowCallback {
        private AdShowCallback listener;
        private String gameId;
        /**
         * Replaced by bind before each show.
         */
        private String slotId = "YOUR_REWARD_VIDEO_SLOT_ID";

        public RewardCallback() {
        }

        public void bind(AdShowCallback listener, String slotId, String gameId) {
            this.listener = listener;
            this.slotId = slotId;
            this.gameId = gameId;
        }

        @Override
        public void onAdShow() {
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onAdClose() {
            // The caller hears the close first; the preload that follows runs even when no caller
            // is bound.
            if (listener != null) {
                listener.onAdClose();
            }
            // Cache next reward with same Id
            String slotId = this.slotId;
            String gameId = this.gameId;
            AppLog.isDebug();
            // This preload listener has no AdLoadListener, so its callbacks only send event 6 and
            // tell no caller.
            RewardVideoListener newListener = new RewardVideoListener();
            newListener.gameId = gameId;
            RewardVideoManager.getInstance().loadRewardVideo(4,
                    newListener, slotId);
            GameListAdEvent.send((byte) 5, gameId);
        }

        @Override
        public void onAdLaunch() {
        }

    }
}
