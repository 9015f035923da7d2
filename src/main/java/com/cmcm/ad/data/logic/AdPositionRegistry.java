/*
 * Keeps one session per ad position id, building an AdMainLogic on the first request and
 * configuring its loader, cache and preload state from the position's JSON config. The map is read
 * and written under a lock, but building happens outside it, so two threads asking for a new id at
 * once may both build; the final locked check stores only the first and hands it to both. An empty
 * config leaves the session uninitialized and hands the position id itself to the parser in place
 * of the config.
 */
package com.cmcm.ad.data.logic;

import android.text.TextUtils;

import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.config.AdConfigManager;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.data.cache.AdCacheManager;
import com.cmcm.ad.data.core.config.provider.ConfigHolder;
import com.cmcm.ad.data.core.config.json.JsonConfig;
import com.cmcm.ad.data.core.config.prefs.PrefsHolder;
import com.cmcm.ad.data.core.impl.AdLoaderWrapper;
import com.cmcm.ad.data.core.impl.AdPreloader;
import com.cmcm.ad.data.preload.AdMainLogic;
import com.cmcm.ad.data.core.api.AdSession;
import com.cmcm.ad.data.core.api.AdSessionFactory;

import java.util.HashMap;

public final class AdPositionRegistry implements AdSessionFactory {
    /**
     * Created lazily inside getEntry, under the lock.
     */
    private HashMap<String, AdSession> entries = null;
    private final Object lock = new Object();

    private AdSession getEntry(String posId) {
        AdSession entry;
        synchronized (this.lock) {
            if (this.entries == null) {
                this.entries = new HashMap<>();
            }
            entry = this.entries.get(posId);
        }
        return entry;
    }

    @Override // com.cmcm.ad.data.core.api.AdSessionFactory
    public final AdSession createSession(String posId) {
        AdSession entry = getEntry(posId);
        if (entry == null) {
            AdMainLogic adLogic = new AdMainLogic();
            adLogic.posId = posId;
            adLogic.adManager = ConfigHolder.getInstance();
            adLogic.adLoader = new AdLoaderWrapper();
            adLogic.adCache = new AdCacheManager();
            adLogic.resLoader = new AdPreloader();
            // The provider's answer for this id is the JSON text parsed below.
            String posDefParams = AdConfigManager.getInstance().getProvider().rewrite(adLogic.posId);
            String logValue = posDefParams == null ? null : posDefParams;
            AdMainLogic.logEvent("AdMainLogic", adLogic.posId, "init_adPosDefaultCfg", "start", logValue);
            // With no config text, isInitialized stays false and the id itself is handed to
            // JsonConfig.
            if (TextUtils.isEmpty(posDefParams)) {
                posDefParams = adLogic.posId;
                AdMainLogic.logEvent("AdMainLogic", adLogic.posId, "init_adPosDefaultCfg", "fail", null);
            } else {
                adLogic.isInitialized = true;
            }
            // False only when the position id is empty too.
            if (!TextUtils.isEmpty(posDefParams)) {
                JsonConfig json = new JsonConfig(posDefParams);
                adLogic.isPreloadCancelled = json.getBoolean("isNeedToLoadImg", false);
                adLogic.needPreloadRes = json.getBoolean("isNeedToCache", true);
                // Fallback values passed with each key: 3 requests, a cache between 3 and 10
                // items, and 20 shown items kept.
                int reqCount = json.getInt("adRequestCnt", 3);
                int cacheMax = json.getInt("adCacheMaxSize", 10);
                int cacheMin = json.getInt("adCacheMinSize", 3);
                int showCacheMax = json.getInt("adShowedCacheSize", 20);
                boolean autoPreload = json.getBoolean("isShowClickDownloadTip", false);
                // This value reaches both the loader config and preloadState.retryCount, which
                // AdBase copies into the report priority.
                int retryCount = json.getInt("picksAdRequestVersion", AdRequestClient.DEFAULT_REQUEST_VERSION);
                int showTime = json.getInt("splashAdShowTimes", ConfigProxy.getInt(3));
                int reqType = json.getInt("adReqType", 0);
                boolean isConnMgr = json.getBoolean("adIsLoadFromJuhe", true);
                // Only a positive count is written to preferences; zero or less leaves the stored
                // value as it was.
                if (showTime > 0) {
                    PrefsHolder prefs = PrefsHolder.getInstance();
                    if (!TextUtils.isEmpty("splash_ad_show_times")) {
                        prefs.prefs.edit().putInt("splash_ad_show_times", showTime).apply();
                    }
                }
                // cacheMin serves both as a loader setting and as the cache's lower limit.
                adLogic.adLoader.setConfig(adLogic.posId, reqCount, cacheMin, retryCount, reqType);
                adLogic.adLoader.setEnabled(isConnMgr);
                adLogic.adCache.setLimits(cacheMin, cacheMax, showCacheMax);
                if (adLogic.preloadState == null) {
                    adLogic.preloadState = new AdMainLogic.PreloadState();
                }
                // AdBase reads isRunning when building the click context.
                adLogic.preloadState.isRunning = autoPreload;
                adLogic.preloadState.retryCount = retryCount;
                LogUtil.d("AdLogic", "init:posid:" + adLogic.posId + ";mIsNeedLoadAdImg:" + String.valueOf(adLogic.isPreloadCancelled));
            }
            entry = adLogic;
        }
        // An entry already in the map is kept and returned instead. The map is non-null here because
        // getEntry always creates it first.
        synchronized (this.lock) {
            // If another thread stored an entry since getEntry, that one wins and the entry built
            // here is dropped, so every caller sees the same session.
            AdSession existing = this.entries.get(posId);
            if (existing != null) {
                return existing;
            }
            this.entries.put(posId, entry);
        }
        return entry;
    }
}
