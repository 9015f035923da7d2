/*
 * Handles interstitial ads for one game: it resolves a slot id per game scene from the configured
 * map, starts SDK loads with a listener that forwards results and sends analytics events, and
 * launches the interstitial activity on show. Each load adds a new listener to listeners, and
 * destroy detaches them all and clears the shared city-name cache.
 */
package com.melratec.game.ad.unit;

import android.text.TextUtils;

import com.syrevan.com.zenvovik.logic.activity.UIInterstitialActivity;
import com.cmcm.ad.AdSdk;
import com.cmcm.ad.data.dataProvider.adlogic.report.GameListAdEvent;
import com.cmcm.ad.data.dataProvider.adlogic.util.CityNameCache;
import com.cmcm.ad.feed.core.listener.AdEventCallback;
import com.cmcm.ad.feed.core.listener.CountProvider;
import com.melratec.game.ad.handler.AdTypeHandler;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.ad.callback.AdLoadListener;
import com.pelvito.sdk.ad.callback.AdShowCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName InterstitialAdUnit
 */
public final class InterstitialAdUnit implements AdTypeHandler {
    private final String appId = "YOUR_INTERSTITIAL_SLOT_ID";
    private Map<String, String> idMap;
    // 统计参数
    String gameId;
    // 监听回调
    private List<InterstitialListener> listeners;

    /**
     * A null config keeps the empty map, so every scene resolves to the fixed fallback slot.
     */
    public InterstitialAdUnit(Map<String, String> adConfig) {
        idMap = new HashMap<String, String>();
        listeners = new ArrayList<InterstitialListener>();
        if (adConfig != null) {
            idMap = adConfig;
        }
    }

    @Override
    public void loadAd(String gameScene, AdLoadListener onAdLoadListener) {
        // Without an SDK instance the caller gets failure code 1000 and no analytics event is
        // sent.
        if (AdSdk.getInstance() == null) {
            if (onAdLoadListener != null) {
                onAdLoadListener.onAdLoadFailed(1000);
            }
        } else {
            InterstitialListener adListener = new InterstitialListener(gameId);
            adListener.listener = onAdLoadListener;
            // Listeners accumulate across loads and are released only in destroy.
            listeners.add(adListener);
            AdSdk.getInstance().loadInterstitialAd(resolveSlotId(gameScene), adListener);
            // 上报数据分析参数：点击游戏进行预加载
            GameListAdEvent.send((byte) 1, gameId);
        }
    }

    @Override
    public void showAd(String gameScene, AdShowCallback adCallback) {
        // 启动插屏
        UIInterstitialActivity.launchInterstitial(114, resolveSlotId(gameScene));
        // onAdLaunch fires right after the launch request, not after the ad is displayed, and
        // showAd does not check whether a load completed.
        if (adCallback != null) {
            adCallback.onAdLaunch();
        }
    }

    @Override
    public void destroy() {
        CityNameCache.lastCity = "";
        if (this.listeners != null) {
            Iterator<InterstitialListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                // Clearing each forwarded listener means SDK callbacks arriving after destroy
                // reach no caller.
                iterator.next().listener = null;
            }
            this.listeners.clear();
            this.listeners = null;
        }
    }

    @Override
    public boolean hasAd(String gameScene) {
        // True for every scene, so readiness checks never block a show.
        return true;
    }

    private String resolveSlotId(String gameScene) {
        // 检索合适的广告源Id
        String slotId = idMap.get(gameScene);
        // Example: with map {default: A}, scene level1 yields A; with {level1: B} it yields B; an
        // empty map yields appId. For the scene "default" the first lookup already is the default
        // one.
        if (!"default".equals(gameScene) && TextUtils.isEmpty(slotId)) {
            slotId = idMap.get("default"); // 获取默认值
        }
        if (TextUtils.isEmpty(slotId)) {
            slotId = appId;
        }
        AppLog.isDebug();
        return slotId;
    }

    private static final class InterstitialListener extends AdEventCallback {
        AdLoadListener listener;
        private String gameId;

        public InterstitialListener(String gameId) {
            this.gameId = gameId;
        }

        @Override
        public final void onAdLoaded() {
            if (listener != null) {
                listener.onAdLoaded();
            }
            // 上报数据分析参数
            GameListAdEvent.send((byte) 2, gameId);
        }

        @Override
        public final void onAdFailed(CountProvider countProvider) {
            if (this.listener != null) {
                // Failures are forwarded with the provider's code; no analytics event is sent on
                // failure.
                this.listener.onAdLoadFailed(countProvider.getCode());
            }
        }
    }
}
