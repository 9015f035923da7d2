/*
 * Serves as the game platform's ad delegate, routing load, show and readiness calls to per-type
 * handlers kept in unitMap. onInitialize must run first: it looks up the game's slot
 * configuration, creates the reward-video handler under key "1" and the interstitial handler under
 * "2", and records the game id in shared static fields. Every other method checks isReady and does
 * nothing, or returns false, while the map is absent or empty, which is also the state after
 * onDestroy. The ad type "0" addresses all handlers at once.
 */
package com.melratec.game.ad.unit;

import android.text.TextUtils;

import com.syrevan.com.zenvovik.AppState;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.cmcm.ad.data.dataProvider.adlogic.util.CityNameCache;
import com.melratec.game.ad.data.GameAdCache;
import com.melratec.game.ad.data.bean.GameAdBean;
import com.melratec.game.ad.handler.AdTypeHandler;
import com.melratec.game.main.game.state.GameState;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.ad.callback.AdLoadListener;
import com.pelvito.sdk.ad.callback.AdShowCallback;
import com.pelvito.sdk.h5platform.client.GameAdDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName GameAdManager
 */
public final class GameAdManager implements GameAdDelegate{
    private HashMap<String, AdTypeHandler> unitMap;

    @Override
    public final void onInitialize(String gameId) {
        // Recreated on every initialization; the capacity of 2 matches the two handlers put below.
        this.unitMap = new HashMap<>(2);
        GameAdCache cache = GameAdCache.Holder.getInstance();
        GameAdBean gameAdBean = null;
        // An empty gameId or a missing cache map leaves gameAdBean null, so both handlers receive
        // null id maps and resolve every scene to their fixed fallback slot.
        if (!TextUtils.isEmpty(gameId) && cache.gameAdMap != null) {
            gameAdBean = cache.gameAdMap.get(gameId);
        }

        Map<String, String> interstitialAdIds = null;
        Map<String, String> rewardAdIds = null;
        if (gameAdBean != null) {
            interstitialAdIds = gameAdBean.getInterstitialIds();
            rewardAdIds = gameAdBean.getRewardVideoIds();
        }

        RewardVideoAdUnit rewardVideoAdUnit = new RewardVideoAdUnit(rewardAdIds);
        rewardVideoAdUnit.gameId = gameId;

        InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit(interstitialAdIds);
        interstitialAdUnit.gameId = gameId;

        // Shared static state: the interstitial handler's destroy resets this to an empty string.
        CityNameCache.lastCity = gameId;

        unitMap.put("1", rewardVideoAdUnit);
        unitMap.put("2", interstitialAdUnit);

        final TreasureManager treasureManager = TreasureManager.getInstance();
        // Treasure state is reset and re-randomized only when AppState reports enabled.
        if (AppState.getInstance().isEnabled()) {
            treasureManager.resetState();
            treasureManager.randomizeAdNeed();
        }
        // onDestroy clears this back to an empty string.
        GameState.currentGameId = gameId;
        // 方便调试
        AppLog.log("onInitialize", "gameId:" + gameId);
    }

    @Override
    public final void loadAd(final String adType, final String gameScene,
                       final AdLoadListener onAdLoadListener) {
        if (!isReady()) {
            return;
        }
        if (AppLog.isDebug()) {
            StringBuilder builder = new StringBuilder("+++++ loadAd - ");
            builder.append("adType:").append(adType).append(",");
            builder.append("gameScene:").append(gameScene);
        }
        // For "0" every non-null handler gets the same scene and listener, so the listener may be
        // called once per handler; an unknown type key is ignored.
        if ("0".equals(adType)) {
            for (AdTypeHandler adUnit : unitMap.values()) {
                if (adUnit == null) {
                    continue;
                }
                adUnit.loadAd(gameScene, onAdLoadListener);
            }
        } else {
            AdTypeHandler adUnit = unitMap.get(adType);
            if (adUnit == null) {
                return;
            }
            adUnit.loadAd(gameScene, onAdLoadListener);
        }
    }

    @Override
    public final boolean hasAd(final String adType, final String gameScene) {
        boolean result = false;
        if (!isReady()) {
            return result;
        }
        // For "0" the answer is true only if every non-null handler has an ad, returning false at
        // the first that does not. Because the interstitial handler always answers true, the
        // result then rests on the reward-video handler.
        if ("0".equals(adType)) {
            for (AdTypeHandler adUnit : unitMap.values()) {
                if (adUnit == null) {
                    continue;
                }
                if (!adUnit.hasAd(gameScene)) {
                    return false;
                }
            }
            return true;
        }
        // Unknown type keys return false.
        AdTypeHandler adUnit = unitMap.get(adType);
        if (adUnit == null) {
            return result;
        }
        result = adUnit.hasAd(gameScene);
        if (AppLog.isDebug()) {
            StringBuilder builder = new StringBuilder("===== hasAd:");
            builder.append(result).append(" - ");
            builder.append("adType:").append(adType).append(",");
            builder.append("gameScene:").append(gameScene);
        }
        return result;
    }

    @Override
    public final void showAd(final String adType, final String gameScene,
                       final AdShowCallback adCallback) {
        if (!isReady()) {
            return;
        }
        if (AppLog.isDebug()) {
            StringBuilder builder = new StringBuilder("----- showAd - ");
            builder.append("adType:").append(adType).append(",");
            builder.append("gameScene:").append(gameScene);
        }
        // HashMap iteration order is unspecified, so the order in which the handlers show is not
        // fixed.
        if ("0".equals(adType)) {  // 播放所有类型的广告
            for (AdTypeHandler adUnit : unitMap.values()) {
                if (adUnit == null) {
                    continue;
                }
                adUnit.showAd(gameScene, adCallback);
            }
        } else {
            AdTypeHandler adUnit = unitMap.get(adType);
            if (adUnit == null) {
                return;
            }
            adUnit.showAd(gameScene, adCallback);
        }
    }

    @Override
    public final void onPause() {
        if (!isReady()) {
            return;
        }
        for (AdTypeHandler adUnit : unitMap.values()) {
        }
    }

    @Override
    public final void onResume() {
        if (!isReady()) {
            return;
        }
        for (AdTypeHandler adUnit : unitMap.values()) {
        }
    }

    // 释放广告位，并且清空相关引用
    @Override
    public final void onDestroy() {
        // Handlers are destroyed only while the map still holds them; dropping the map afterwards
        // makes isReady false for every later call.
        if (isReady()) {
            for (AdTypeHandler adUnit : unitMap.values()) {
                if (adUnit == null) {
                    continue;
                }
                adUnit.destroy();
            }
            unitMap = null;
        }
        GameState.currentGameId = "";
    }

    private boolean isReady() {
        if (unitMap == null || unitMap.size() <= 0) { // 判断广告Map个数
            return false;
        }
        return true;
    }

}
