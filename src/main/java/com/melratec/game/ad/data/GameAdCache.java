/*
 * Keeps an in-memory map from game id to ad bean, rebuilt from the ad result that GameAdManager
 * last stored in shared preferences. refreshGameAds subscribes to that stored result and, on the
 * main thread, clears and refills the map, so the map always holds the list from the latest
 * successful load.
 */
package com.melratec.game.ad.data;

import com.melratec.game.ad.data.bean.GameAdBean;
import com.melratec.game.ad.data.bean.GameAdResultBean;
import com.drarivik.log.AppLog;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

/**
 * 广告缓存，把最新的广告配置放到内存缓存
 */
public final class GameAdCache {
    /**
     * Stays null until the first result with non-null data arrives; keys are
     * String.valueOf(game_id).
     */
    public HashMap<String, GameAdBean> gameAdMap = null;

    private GameAdCache() {
    }

    /**
     * The single instance is created when this holder class is first initialised, on the first
     * getInstance call.
     */
    public static final class InstanceHolder {
        private static GameAdCache instance = new GameAdCache();

        public static GameAdCache getInstance() {
            return instance;
        }
    }

    public final void refreshGameAds() {
        GameAdManager.loadCachedAdResult().subscribe(new Consumer<GameAdResultBean>() {
            @Override
            public final void accept(GameAdResultBean adResultBean) {
                // A result with null data leaves the previous map contents untouched.
                if (adResultBean != null && adResultBean.data != null) {

                    if (gameAdMap == null) {
                        gameAdMap = new HashMap<>();
                    }

                    // Cleared so that ids missing from the new list do not survive the refresh.
                    gameAdMap.clear();

                    // Now we can copy them to the memory cache
                    List<GameAdBean> adList = adResultBean.data.game_ids;
                    for (GameAdBean gameAdBean : adList) {
                        String gameId = String.valueOf(gameAdBean.game_id);
                        // When the list repeats an id, the first bean wins and later ones are
                        // ignored.
                        if (!gameAdMap.containsKey(gameId)) {
                            gameAdMap.put(gameId, gameAdBean);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                new StringBuilder().append(throwable.getMessage());
                AppLog.trace();
            }
        });
    }


}
