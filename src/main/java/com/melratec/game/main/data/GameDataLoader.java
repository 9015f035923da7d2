/*
 * Holds the home screen's game cards in memory and turns server or cached JSON into them. A
 * request started by HomeCardManager ends in HomeListCallback, which on success caches the raw
 * data, parses and SDK-filters it, and replaces cardMap; on failure or a missing body it reloads
 * the cached JSON instead. Either path then notifies the weakly held CardsCallback observers
 * synchronously, posts every queued ModelLoadCallback to the Looper it registered with, and clears
 * the loading flag. Lookups such as getAllGames and getGameById read cardMap under its own lock.
 */
package com.melratec.game.main.data;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.syrevan.com.zenvovik.logic.stats.GameDownloadStat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.HomeCardBean;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 游戏数据加载
 */
public class GameDataLoader {

    private final String logTag = "GameDataLoader";
    /**
     * Preference key of the cached raw JSON; saveCache writes the same name as a literal, so both
     * must stay equal.
     */
    private final String cacheKey = "model_cache";
    /**
     * volatile so the double-checked getInstance never hands out a partly built loader.
     */
    private static volatile GameDataLoader instance;
    /**
     * True while a home-list request is in flight; HomeCardManager.fetchHomeList sets it and both
     * outcomes of HomeListCallback clear it, so overlapping fetches share one request.
     */
    boolean loading;
    /**
     * Becomes true on the first response or failure and is never reset here.
     */
    public boolean loaded;
    /**
     * Sorted by key, so lookups walk cards in string order rather than server order; for example
     * key "10" comes before "2". Every access synchronizes on this map.
     */
    Map<String, HomeCardBean> cardMap = new TreeMap<>();
    /**
     * 首页加载到数据后执行的回调
     */
    ArrayList<AbstractMap.SimpleEntry<ModelLoadCallback, Looper>> loadCallbacks =
            new ArrayList<>();

    /**
     * 游戏数据加载回调
     */
    public static class ModelLoadCallback {
        /**
         * 游戏数据更新回调，在注册时所在线程执行
         *
         * @param models     游戏数据
         * @param needPrompt 是否需要提示用户
         */
        public void onLoaded(Map<String, HomeCardBean> models,
                             boolean needPrompt) {
        }
    }

    /**
     * 首页card加载观察者
     */
    WeakLongSparseArray<CardsCallback> observers = new WeakLongSparseArray<>();

    private GameDataLoader() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check under the lock stops two racing threads from each creating one.
     */
    public static GameDataLoader getInstance() {
        if (instance == null) {
            synchronized (GameDataLoader.class) {
                if (instance == null) {
                    instance = new GameDataLoader();
                }
            }
        }

        return instance;
    }

    /**
     * 获取所有的游戏列表
     */
    public final ArrayList<GameBean> getAllGames() {
        // Copies the game references of every card, in key order, into a new list, so callers can
        // change it without touching cardMap; a game listed in two cards appears twice, and an
        // empty map gives an empty list.
        ArrayList<GameBean> result = new ArrayList<>();
        synchronized (cardMap) {
            for (Map.Entry<String, HomeCardBean> entry :
                    cardMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().getGame_list() != null) {
                    result.addAll(entry.getValue().getGame_list());
                }
            }
        }
        return result;
    }

    public final ArrayList<GameBean> getSubTypeGames() {
        // Works on a fresh getAllGames snapshot, keeping games whose sub_game_type is 1 and
        // dropping those without game data.
        ArrayList<GameBean> result = new ArrayList<>();
        //1：代表SubType为1的游戏
        final int subType = 1;
        for (GameBean game : getAllGames()) {
            if (game.getGame_data() != null &&
                    game.getGame_data().getSub_game_type() == subType) {
                result.add(game);
            }
        }

        return result;
    }

    /**
     * 根据游戏id获取对应的游戏信息
     */
    public final GameBean getGameById(int gameId) {
        // Returns the first match in cardMap key order, or null when no card lists the id.
        synchronized (cardMap) {
            for (Map.Entry<String, HomeCardBean> entry :
                    cardMap.entrySet()) {
                if (entry.getValue() != null) {
                    List<GameBean> games = entry.getValue().getGame_list();
                    if (games == null) {
                        continue;
                    }
                    for (GameBean game : games) {
                        if (game.getGameid() == gameId) {
                            return game;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the JSON saved by saveCache; any exception, including one from reading
     * preferences, is logged and yields null.
     */
    final Map<String, HomeCardBean> loadCachedCards() {
        try {
            String json = GlobalPref.getInstance(1)
                    .getString(cacheKey, "");
            return parseCards(json);
        }catch (Exception e){
            AppLog.error(logTag, e.getMessage());
        }
        return null;
    }

    private Map<String, HomeCardBean> parseCards(String json) {
        if (json == null) {
            return null;
        }

        JsonParser parser = new JsonParser();
        JsonObject root = null;
        // A parse error, or a root that is not a JSON object so the cast throws, is caught and
        // leaves root null, so null is returned.
        try {
            root = (JsonObject) parser.parse(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root == null) {
            return null;
        } else {
            return parseJsonCards(root);
        }
    }

    final Map<String, HomeCardBean> parseJsonCards(JsonObject root) {
        if (root == null) {
            return null;
        }
        Gson gson = new Gson();
        // LinkedHashMap keeps cards in the order of the JSON object's members, each member name
        // becoming the card key.
        Map<String, HomeCardBean> cards = new LinkedHashMap<>();
        // A JsonParseException ends the loop but keeps the cards parsed before it, so a partly bad
        // payload still yields a map; the result is never null for a non-null root, though
        // filtering can leave it empty.
        try {
            for (Map.Entry<String, JsonElement> entry :
                    root.entrySet()) {
                cards.put(entry.getKey(),
                        (HomeCardBean) gson.fromJson(entry.getValue(),
                                new TypeToken<HomeCardBean>() {
                                }.getType()));
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
            AppLog.error("slog_zd", " parseData error : " + e.getMessage());
        }
        // 过滤sdk无效的游戏
        filterBySdk(cards);
        return cards;
    }

    /**
     * Removes null games, games without game data and games whose sdkVer is above the device's
     * SDK_INT; for example, on SDK 21 a game needing 23 is dropped. A card left empty is dropped
     * too, but a card whose list is null is kept.
     */
    private static void filterBySdk(Map<String, HomeCardBean> cards) {
        Iterator<Map.Entry<String, HomeCardBean>> iterator = cards
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HomeCardBean> entry = iterator.next();
            HomeCardBean card = entry.getValue();
            if (card != null && card.getGame_list() != null) {
                Iterator<GameBean> iter = card
                        .getGame_list().iterator();
                while (iter.hasNext()) {
                    GameBean game = iter.next();
                    boolean valid = game != null && game.getGame_data() != null
                            && Build.VERSION.SDK_INT >= game.getGame_data().getSdkVer();
                    if (!valid) {
                        // Removes from the deserialized list itself, so the HomeCardBean is
                        // changed in place.
                        iter.remove();
                    }
                }
                // empty card
                if (card.getGame_list().isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 缓存接口返回的原始数据
     */
    private static void saveCache(JsonObject root) {
        // Stores the raw, unfiltered data, so a later cache read is filtered again against the
        // device; a null root leaves the old cache.
        if (root != null) {
            GlobalPref.getInstance(1).writeValue("model_cache", root.toString());
        }
    }

    /**
     * 通知仍存活的card观察者
     */
    private void notifyObservers(Map<String, HomeCardBean> cards) {
        synchronized (observers) {
            // Walks observers by index under their lock; compaction is checked before the bound
            // test and before each read so both use the compacted arrays. Cleared references are
            // skipped, and cards is passed on even when null, which HomeCardManager treats as a
            // signal to drop its tabs.
            int i = 0;
            while (true) {
                if (observers.needsCompact) {
                    observers.compact();
                }
                if (i >= observers.size) {
                    return;
                }
                if (observers.needsCompact) {
                    observers.compact();
                }
                Object observer = observers.values[i].get();
                if (observer != null && observer instanceof CardsCallback) {
                    ((CardsCallback) observer).onCardsLoaded(cards);
                }
                i++;
            }
        }
    }

    /**
     * 在各自注册的线程上执行等待中的回调，然后清空
     */
    private void notifyCallbacks(final Map<String, HomeCardBean> cards, final boolean needPrompt,
                                 String message) {
        // Each callback is posted to its own Looper, so onLoaded runs later on the thread that
        // registered it, not inside this call.
        synchronized (loadCallbacks) {
            for (AbstractMap.SimpleEntry<ModelLoadCallback, Looper> entry : loadCallbacks) {
                final ModelLoadCallback callback = entry.getKey();
                Looper looper = entry.getValue();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(cards, needPrompt);
                    }
                });
            }
            // Clearing makes each registration fire once; a later fetch must register again.
            loadCallbacks.clear();
        }
    }

    /**
     * 首页游戏列表请求回调
     */
    static final class HomeListCallback implements retrofit2.Callback<ApiResponse<JsonObject>> {
        final GameDataLoader loader;

        HomeListCallback(GameDataLoader loader) {
            this.loader = loader;
        }

        @Override
        public final void onResponse(retrofit2.Call<ApiResponse<JsonObject>> call, retrofit2.Response<ApiResponse<JsonObject>> response) {
            int code = response.raw().code();
            loader.loaded = true;
            // cost is the time since fetchHomeList stamped lastRequestTime just before enqueueing.
            String cost = String.valueOf(System.currentTimeMillis() - lastRequestTime);
            // A null body, as Retrofit gives for non-2xx replies, goes to onFailure with the HTTP
            // code so the cached cards are used.
            if (response.body() == null) {
                onFailure(call, new Throwable("response error : " + code));
                return;
            }
            Map<String, HomeCardBean> cards = null;
            // Only a success with data updates the cache and cardMap; otherwise cards stays null,
            // cardMap keeps its old content, and observers and callbacks still run with null and
            // needPrompt true.
            if (response.body().isSuccess() && response.body().data != null) {
                saveCache(response.body().data);
                cards = loader.parseJsonCards(response.body().data);
            }
            if (cards != null) {
                synchronized (loader.cardMap) {
                    loader.cardMap.clear();
                    loader.cardMap.putAll(cards);
                }
            }
            loader.notifyObservers(cards);
            // needPrompt is also true for an empty result, for example when filterBySdk removed
            // every game.
            boolean needPrompt = cards == null || cards.isEmpty();
            new GameDownloadStat(needPrompt ? (byte) 2 : (byte) 1, String.valueOf(code), cost).report();
            loader.notifyCallbacks(cards, needPrompt, "game list is null : " + String.valueOf(code));
            // Cleared only after the pending callbacks are drained, so a fetchHomeList call
            // landing in between stays queued and is answered by the next request.
            loader.loading = false;
        }

        @Override
        public final void onFailure(retrofit2.Call<ApiResponse<JsonObject>> call, Throwable e) {
            loader.loaded = true;
            String cost = String.valueOf(System.currentTimeMillis() - lastRequestTime);
            new GameDownloadStat((byte) 2, e.getLocalizedMessage(), cost).report();
            // Falls back to the cache; when that is missing too, cardMap keeps its previous
            // content and null is sent on.
            Map<String, HomeCardBean> cards = loader.loadCachedCards();
            if (cards != null) {
                synchronized (loader.cardMap) {
                    loader.cardMap.clear();
                    loader.cardMap.putAll(cards);
                }
            }
            loader.notifyObservers(cards);
            loader.notifyCallbacks(cards, cards == null || cards.isEmpty(), e.getLocalizedMessage());
            loader.loading = false;
        }
    }

    /**
     * Set by HomeCardManager.fetchHomeList just before enqueueing and shared by every request for
     * the elapsed-time stat.
     */
    public static long lastRequestTime;
}
