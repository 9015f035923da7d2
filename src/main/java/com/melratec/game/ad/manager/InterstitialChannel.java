/*
 * Interstitial ad channel. It maps a scene to a position ID through posIdMap, falling back to the
 * "default" entry and then to a fixed string. loadAd registers an InterstitialCallback with
 * AdEventReporter and keeps it in pendingListeners. showAd launches UIInterstitialActivity.
 * destroy detaches the game's listeners. AdManager assigns gameId and userId after construction.
 */
package com.melratec.game.ad.manager;

import android.text.TextUtils;
import android.util.Log;

import com.syrevan.com.zenvovik.logic.activity.UIInterstitialActivity;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;
import com.melratec.game.ad.channel.AdChannel;
import com.melratec.game.cn.report.GameListAdReport;
import com.melratec.game.cn.report.ReportParams;
import com.melratec.game.cn.report.ReportStatusHolder;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.jsapi.ValueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class InterstitialChannel implements AdChannel {
    String gameId;
    String userId;
    private final String defaultPosId = "YOUR_POS_ID";
    private Map<String, String> posIdMap = new HashMap<>();
    /**
     * Kept so destroy can detach each ValueListener. It is null after destroy, so a loadAd after
     * destroy would throw NullPointerException.
     */
    private List<InterstitialCallback> pendingListeners = new ArrayList<>();

    public InterstitialChannel(Map<String, String> map) {
        if (map != null) {
            this.posIdMap = map;
        }
    }

    @Override
    public final void loadAd(String scene, ValueListener callback) {
        // Without an ad SDK instance nothing is registered, and a non-null callback receives
        // onProgress(1000).
        if (AdSdkCore.getInstance() != null) {
            InterstitialCallback adLoadListener = new InterstitialCallback(gameId);
            adLoadListener.listener = callback;
            pendingListeners.add(adLoadListener);
            String posId = resolvePosId(scene);
            AdEventReporter.getInstance().registerSettings(posId, adLoadListener);
            // Reports step 1 when the request is made. InterstitialCallback reports step 2 when
            // loading starts.
            GameListAdReport.report((byte) 1, gameId, userId);
            return;
        }
        if (callback != null) {
            callback.onProgress(1000);
        }
    }

    @Override
    public final void showAd(String scene, GameLifecycleListener callback) {
        String posId = resolvePosId(scene);
        UIInterstitialActivity.launchInterstitial(114, posId);
        if (callback != null) {
            // onStop is sent as soon as launchInterstitial returns, not when the ad screen closes.
            callback.onStop();
        }
    }

    @Override
    public final void destroy() {
        ReportParams.name = "";
        if (pendingListeners != null) {
            Iterator<InterstitialCallback> iterator = pendingListeners.iterator();
            while (iterator.hasNext()) {
                InterstitialCallback next = iterator.next();
                // Nulling each listener stops later load events from reaching the game's
                // ValueListener.
                next.listener = null;
            }
            pendingListeners.clear();
            pendingListeners = null;
        }
    }

    /**
     * Example: with map {"default":"A"}, scene "level" has no entry, so the lookup falls back to
     * "A". With an empty map, or for scene "default" with no entry, the fixed string is returned.
     */
    private String resolvePosId(String posId) {
        String str = posIdMap.get(posId);
        if (!"default".equals(posId) && TextUtils.isEmpty(str)) {
            str = posIdMap.get("default");
        }
        if (TextUtils.isEmpty(str)) {
            str = "YOUR_POS_ID";
        }
        if (AppLog.isDebugEnabled()) {
            Log.d("ByteDance", "posId: " + str);
        }
        return str;
    }

    @Override
    public final boolean hasAd(String sceneId) {
        // Every scene is reported as available, whatever has been loaded.
        return true;
    }

    /**
     * Bridges load events to the game's ValueListener. Its userId is read from ReportStatusHolder
     * when the callback is created, separately from the channel's own userId.
     */
    private static final class InterstitialCallback extends AdLoadListener {
        ValueListener listener;
        private String gameId;
        private String userId;

        public InterstitialCallback(String str) {
            gameId = str;
            userId = String.valueOf(ReportStatusHolder.getInstance().getStatus());
        }

        @Override
        public final void onStart() {
            if (listener != null) {
                listener.onStart();
            }
            GameListAdReport.report((byte) 2, gameId, userId);
        }

        @Override
        public final void onFailure(Counter counter) {
            if (listener != null) {
                // A failure is passed on as a progress value equal to the counter's count.
                listener.onProgress(counter.getCount());
            }
        }
    }
}
