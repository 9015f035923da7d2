/*
 * Receives the game client's ad callbacks and routes them to ad channels keyed "1" (reward video)
 * and "2" (interstitial). onShareRequest builds that map for a game ID. loadAd, hasAd and showAd
 * dispatch by adType, where "0" addresses every channel. onDestroy destroys the channels and
 * clears the map and the current game ID. Each entry point first checks AdSwitch. Calls made
 * before onShareRequest or after onDestroy find no channels, so they do nothing, and hasAd returns
 * false.
 */
package com.melratec.game.ad.manager;

import android.text.TextUtils;
import android.util.Log;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.melratec.game.ad.channel.AdChannel;
import com.melratec.game.ad.data.GameAdsManager;
import com.melratec.game.ad.data.bean.GameAdBean;
import com.melratec.game.ad.util.AdSwitch;
import com.melratec.game.cn.report.ReportParams;
import com.melratec.game.cn.report.ReportStatusHolder;
import com.melratec.game.main.game.state.GameState;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.ClientListener;
import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.jsapi.ValueListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AdManager implements ClientListener {
    /**
     * Null until onShareRequest and again after onDestroy. Each onShareRequest replaces the whole
     * map.
     */
    private HashMap<String, AdChannel> channels;

    @Override
    public final void onShareRequest(String gameId) {
        if (!AdSwitch.isAdEnabled()) {
            return;
        }
        // Capacity 2 fits the two channels put below.
        channels = new HashMap<>(2);
        GameAdsManager gameAdsManager = GameAdsManager.Holder.getInstance();

        Map<String, String> interstitialIds = null;
        Map<String, String> rewardVideoIds = null;
        GameAdBean bean = null;
        // With an empty gameId, no loaded ad map, or an unknown game, both ID maps stay null.
        // InterstitialChannel then keeps its own empty map and resolves every scene to its
        // fallback ID.
        if (!TextUtils.isEmpty(gameId) && gameAdsManager.adsById != null) {
            bean = gameAdsManager.adsById.get(gameId);
        }
        if (bean != null) {
            interstitialIds = bean.getInterstitialIds();
        }
        if (bean != null) {
            rewardVideoIds = bean.getRewardVideoIds();
        }
        RewardVideoLoader loader = new RewardVideoLoader(rewardVideoIds);
        loader.placement = gameId;
        // sourceId is static, so this value is shared by every RewardVideoLoader, not only the one
        // just built.
        RewardVideoLoader.sourceId = String.valueOf(ReportStatusHolder.getInstance().getStatus());
        InterstitialChannel iChannel = new InterstitialChannel(interstitialIds);
        iChannel.gameId = gameId;
        // InterstitialChannel.destroy resets this name to "", so it holds the game ID only until
        // the channels are destroyed.
        ReportParams.name = gameId;
        iChannel.userId = String.valueOf(ReportStatusHolder.getInstance().getStatus());
        channels.put("1", loader);
        channels.put("2", iChannel);

        TreasureManager obtainData = TreasureManager.getInstance();
        // Treasure state is reset only while withdrawing is enabled.
        if (CashCenter.getInstance().isWithdrawEnabled()) {
            obtainData.resetState();
            obtainData.randomizeAdNeed();
        }

        // Reset to "" by onDestroy, but only when ads are enabled at that time.
        GameState.currentGameId = gameId;
        AppLog.logToFile("onInitialize", "gameId:" + gameId);
    }


    @Override
    public final void loadAd(String adType, String placement, ValueListener callback) {
        if (!AdSwitch.isAdEnabled()) {
            if (callback != null) {
                // With ads disabled, nothing loads and a non-null callback receives
                // onProgress(66666).
                callback.onProgress(66666);
            }
            return;
        }
        if (hasChannels()) {
            if (AppLog.isDebugEnabled()) {
                Log.d("ByteDance", "+++++ loadAd - adType:" + adType + ",gameScene:" + placement);
            }
            // ad type "0" addresses every channel
            if ("0".equals(adType)) {
                Collection<AdChannel> values = channels.values();
                for (AdChannel channel : values) {
                    if (channel != null) {
                        channel.loadAd(placement, callback);
                    }
                }
            } else {
                // An adType with no channel, such as "3", is ignored and the callback is never
                // called.
                AdChannel iAdChannel = channels.get(adType);
                if (iAdChannel != null) {
                    iAdChannel.loadAd(placement, callback);
                }
            }
        }
    }

    @Override
    public final boolean hasAd(String adType, String placement) {
        if (!AdSwitch.isAdEnabled()) {
            return false;
        }
        if (hasChannels()) {
            // True only if every non-null channel has an ad. InterstitialChannel always answers
            // true, so the result follows the reward loader's answer.
            if ("0".equals(adType)) {
                Collection<AdChannel> values = channels.values();
                for (AdChannel channel : values) {
                    if (channel != null && !channel.hasAd(placement)) {
                        return false;
                    }
                }
                return true;
            } else {
                AdChannel iAdChannel = channels.get(adType);
                if (iAdChannel != null) {
                    boolean hasAd = iAdChannel.hasAd(placement);
                    if (AppLog.isDebugEnabled()) {
                        Log.d("ByteDance", "===== hasAd:" + hasAd + " - adType:" + adType + ",gameScene:" + placement);
                    }
                    return hasAd;
                }
            }
        }
        // Also reached for an unknown adType or an empty channel map.
        return false;
    }

    @Override
    public final void showAd(String adType, String placement, GameLifecycleListener callback) {
        if (!AdSwitch.isAdEnabled()) {
            return;
        }
        if (hasChannels()) {
            if (AppLog.isDebugEnabled()) {
                Log.d("ByteDance", "----- showAd - adType:" + adType + ",gameScene:" + placement);
            }
            // With "0", the same callback is passed to each channel in turn, so it can be driven
            // once per channel.
            if ("0".equals(adType)) {
                Collection<AdChannel> values = channels.values();
                for (AdChannel channel : values) {
                    if (channel != null) {
                        channel.showAd(placement, callback);
                    }
                }
            } else {
                AdChannel iAdChannel = channels.get(adType);
                if (iAdChannel != null) {
                    iAdChannel.showAd(placement, callback);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        if (!AdSwitch.isAdEnabled()) {
            return;
        }
        if (hasChannels()) {
            Collection<AdChannel> values = channels.values();
            for (AdChannel channel : values) {
            }
        }
    }

    @Override
    public final void onPause() {
        if (!AdSwitch.isAdEnabled()) {
            return;
        }
        if (hasChannels()) {
            Collection<AdChannel> values = channels.values();
            for (AdChannel channel : values) {
            }
        }
    }

    @Override
    public final void onDestroy() {
        if (!AdSwitch.isAdEnabled()) {
            return;
        }
        if (hasChannels()) {
            Collection<AdChannel> values = channels.values();
            for (AdChannel channel : values) {
                if (channel != null) {
                    channel.destroy();
                }
            }
            // Dropping the map makes later calls no-ops until the next onShareRequest.
            channels = null;
        }
        // Cleared even when there were no channels, but skipped when ads are disabled because of
        // the early return above.
        GameState.currentGameId = "";
    }

    private boolean hasChannels() {
        return channels != null && channels.size() > 0;
    }
}
