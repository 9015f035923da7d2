/*
 * Supplies rewarded video ads to games through AdCacheManager. loadAd registers a fresh
 * LoadCallback for each request and forwards the load outcome to a ValueListener. hasAd asks the
 * cache, and showAd loads then displays through a new PreloadCallback and RewardShowTracker. When
 * the ad closes, PreloadCallback preloads the next ad with the same code id. Every public entry
 * maps the caller's code id through resolveCodeId, and destroy detaches the current show's
 * listener and drops pending load callbacks.
 */
package com.melratec.game.ad.manager;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.melratec.game.MainActivity;
import com.melratec.game.ad.channel.AdChannel;
import com.melratec.game.ad.reward.tracking.RewardShowTracker;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.report.GameListAdReport;
import com.melratec.game.cn.report.ReportStatusHolder;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.jsapi.ValueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RewardVideoLoader implements AdChannel {

    static String sourceId;
    String placement;
    RewardShowTracker rewardShow = new RewardShowTracker();
    /**
     * Last fallback in resolveCodeId when neither the requested key nor "default" maps to a value.
     */
    private String defaultCodeId = "YOUR_REWARD_VIDEO_CODE_ID";
    private Map<String, String> codeIdMap = new HashMap<>();
    /**
     * Loads still in flight; each LoadCallback removes itself on onError or onCache, and destroy
     * clears the rest.
     */
    private List<LoadCallback> listeners = new ArrayList<>();
    private PreloadCallback preloader = new PreloadCallback();

    /**
     * A null map keeps the empty map, so every code id then resolves to defaultCodeId. A non-null
     * map is kept by reference, not copied.
     */
    public RewardVideoLoader(Map<String, String> codeIdMap) {
        if (codeIdMap != null) {
            this.codeIdMap = codeIdMap;
        }
    }

    @Override
    public void loadAd(String codeId, ValueListener listener) {
        AppLog.logToFile("ADLogger", "loadAd...");
        // Each load gets its own callback, so its session id is taken now, at request time. A
        // callback leaves the list when its load ends with onError or onCache, or in destroy.
        LoadCallback callback = new LoadCallback();
        callback.placement = placement;
        callback.listener = listener;
        callback.owner = listeners;
        listeners.add(callback);
        codeId = resolveCodeId(codeId);
        AdCacheManager.getInstance().loadAd(codeId, 1, callback);
        // The request report uses this loader's placement and the static sourceId, while the load
        // callback reports with its own session id.
        GameListAdReport.report((byte) 5, placement, sourceId);
    }

    @Override
    public boolean hasAd(String codeId) {
        codeId = resolveCodeId(codeId);
        if (TextUtils.isEmpty(codeId)) {
            return false;
        }
        // Passes true to checkCache for every query from this method.
        boolean hasAd = AdCacheManager.getInstance().checkCache(codeId, true);
        return hasAd;
    }

    @Override
    public void showAd(String codeId, final GameLifecycleListener listener) {
        // Without a live activity the call returns silently, so the listener receives no event at
        // all.
        if (MainActivity.getInstance() == null || MainActivity.getInstance().isFinishing()) {
            return;
        }
        codeId = resolveCodeId(codeId);
        // Each show gets its own preloader and tracker, so a second show before the first closes
        // does not redirect the first show's events.
        preloader = new PreloadCallback();
        // showAd overwrites the loader's placement reference in these fields, so a later destroy
        // only detaches the most recent show.
        rewardShow = new RewardShowTracker();
        preloader.setup(listener, codeId, placement);
        rewardShow.listener = preloader;
        rewardShow.placement = placement;
        // The ad is displayed only from onCache. If only onLoad arrives, nothing is shown and the
        // listener hears nothing; onError tells it the ad closed without starting.
        AdCacheManager.getInstance().loadAd(codeId, 1, new RewardAdCallback() {
            @Override
            public void onLoad(RewardAdInfo rewardAdInfo) {
                AppLog.logToFile("ADLogger", "show fetchAd: Load");
            }

            // A load failure during show reaches the game as onResume, the same event as a normal
            // close. No preload follows, because it bypasses PreloadCallback.
            @Override
            public void onError(int i, String s) {
                AppLog.logToFile("ADLogger", "show fetchAd:" + i + ", msg:" + s);
                // Told as an ad that closed without starting.
                if (listener != null) {
                    listener.onResume();
                }
            }

            @Override
            public void onCache(RewardAdInfo rewardAdInfo) {
                // rewardShow relays display events to the show's listener through preloader.
                AdCacheManager.getInstance().showAd(MainActivity.getInstance(), rewardAdInfo, rewardShow);
            }
        });
    }

    @Override
    public void destroy() {
        // setup with nulls cuts the link to the game's listener, so a pending close still preloads
        // but notifies nobody.
        if (preloader != null) {
            preloader.setup(null, null, "");
            preloader = null;
        }
        if (rewardShow != null) {
            rewardShow.listener = null;
            rewardShow.placement = "";
            rewardShow = null;
        }
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Example with map {"default":"A","level":"B"}: "level" gives B, "other" gives A. With an
     * empty map, both give defaultCodeId. The literal "default" is not looked up twice.
     */
    private String resolveCodeId(String codeId) {
        String value = codeIdMap.get(codeId);
        if (!"default".equals(codeId) && TextUtils.isEmpty(value)) {
            value = codeIdMap.get("default");
        }
        if (TextUtils.isEmpty(value)) {
            value = defaultCodeId;
        }
        if (AppLog.isDebugEnabled()) {
            Log.d("ByteDance", "rewardVideo codeId:" + value);
        }
        return value;
    }

    private static final class LoadCallback implements RewardAdCallback {
        /**
         * Taken from ReportStatusHolder when the callback is built, so a status change during the
         * load does not alter this load's reports.
         */
        private String sessionId;
        String placement;
        ValueListener listener;
        List<LoadCallback> owner;
        /**
         * Guards onStart, since both onLoad and onCache may arrive for one load.
         */
        private boolean notified;

        public LoadCallback() {
            sessionId = String.valueOf(ReportStatusHolder.getInstance().getStatus());
        }

        @Override
        public void onLoad(RewardAdInfo rewardAdInfo) {
            if (listener != null && !notified) {
                notified = true;
                listener.onStart();
            }
            GameListAdReport.report((byte) 6, placement, sessionId);
            AppLog.logToFile("ADLogger", "onRewardVideoAdLoad");
        }

        /**
         * The SDK error code is passed to the listener through onProgress, not as a separate
         * failure call.
         */
        @Override
        public void onError(int i, String s) {
            if (listener != null) {
                listener.onProgress(i);
            }
            // owner is null for preload callbacks, so those never touch the loader's pending list.
            if (owner != null) {
                owner.remove(this);
            }
        }

        @Override
        public void onCache(RewardAdInfo rewardAdInfo) {
            AppLog.logToFile("ADLogger", "onRewardVideoAdCached");
            // onLoad also calls onStart, but a listener gets onStart only once for one load.
            if (listener != null && !notified) {
                notified = true;
                listener.onStart();
            }
            if (owner != null) {
                owner.remove(this);
            }
        }
    }

    /**
     * Relays show lifecycle events to its show's listener. onStop is swallowed, and
     * onResume, raised when the ad closes, preloads the next ad.
     */
    private static final class PreloadCallback implements GameLifecycleListener {

        private GameLifecycleListener delegate;
        /**
         * Replaced by setup with the resolved code id of the show, so the preload after close
         * requests the same unit.
         */
        private String defaultCodeId = "YOUR_PRELOAD_CODE_ID";
        private String sourceTag;

        public PreloadCallback() {
        }

        public void setup(GameLifecycleListener listener, String codeId, String placement) {
            delegate = listener;
            defaultCodeId = codeId;
            sourceTag = placement;
        }

        @Override
        public void onStart() {
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {
            if (delegate != null) {
                delegate.onPause();
            }
        }

        @Override
        public void onResume() {
            if (delegate != null) {
                delegate.onResume();
            }
            //关闭广告后,重新拉取广告
            final String codeId = defaultCodeId;
            // Copied to locals so the preload uses the values current at close time.
            final String tag = sourceTag;
            AppLog.logToFile("ADLogger", "close preload...");
            if (AppLog.isDebugEnabled()) {
                Log.d("ByteDance", "==============================开始拉取[激励视频] codeId:" + codeId);
            }
            // This callback has no listener or owner, so it only reports load progress for the
            // preload.
            LoadCallback callback = new LoadCallback();
            callback.placement = tag;
            AdCacheManager.getInstance().preloadAd(codeId, 1, callback);
            GameListAdReport.report((byte) 5, tag, sourceId);
        }
    }
}
