/*
 * Keeps a single in-memory map of game ad entries keyed by game id, rebuilt from the repository's
 * cached content. refresh subscribes to GameAdRepository.loadAds and, when the parsed result has
 * data, clears the map and refills it. GameAdRepository posts refresh on the main thread after new
 * content is stored.
 */
package com.melratec.game.ad.data;

import com.melratec.game.ad.data.bean.GameAdBean;
import com.melratec.game.ad.data.bean.GameAdResultBean;
import com.drarivik.log.AppLog;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * description : 广告管理
 */

public final class GameAdsManager {

    private GameAdsManager() {
    }

    /**
     * Stays null until the first refresh whose result has non-null data; after that it is cleared
     * and refilled in place.
     */
    public HashMap<String, GameAdBean> adsById = null;

    public static final class Holder {

        private static GameAdsManager instance = new GameAdsManager();

        public static GameAdsManager getInstance() {
            return instance;
        }
    }


    public void refresh() {
        GameAdRepository.loadAds()
                .subscribe(new Consumer<GameAdResultBean>() {
                    @Override
                    public void accept(GameAdResultBean gameAdResultBean) {
                        // A missing result or missing data leaves the previous map untouched
                        // rather than emptying it.
                        if(gameAdResultBean == null || gameAdResultBean.data == null){
                            return;
                        }

                        if(adsById == null){
                            adsById = new HashMap<>();
                        }

                        adsById.clear();

                        // Ids become string keys, and the first entry per id wins. For example,
                        // two beans with game_id 7 leave only the first under "7".
                        for(GameAdBean b : gameAdResultBean.data.game_ids){
                            String id  = String.valueOf(b.game_id);
                            if(!adsById.containsKey(id)){
                                adsById.put(id, b);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.error("GameAdsDataMgr", "" + throwable.getMessage());
                    }
                });
    }


}
