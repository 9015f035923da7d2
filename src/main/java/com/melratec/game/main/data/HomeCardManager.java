/*
 * Turns the loader's card map into an ordered list of home tabs and caches them for reuse. The
 * single instance's constructor registers it as a weakly held CardsCallback in
 * GameDataLoader.observers; since notifyObservers runs before the queued callbacks are posted,
 * tabs is already refreshed when they fire. loadTabs serves cached tabs through a posted Runnable
 * or calls fetchHomeList, which queues a ModelLoadCallback on the caller's Looper and starts a
 * home-list request unless one is loading. buildTabs maps each card's show_type to a tab bean, and
 * onCardsLoaded stores the beans keyed by type.
 */
package com.melratec.game.main.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alterel.security.util.DeviceUtil;
import com.google.gson.JsonObject;
import com.melratec.game.cubeconfig.CloudConfigSwitch;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.main.adapter.bean.HomeCardBean;
import com.melratec.game.main.page.main.adapter.bean.KindFourBean;
import com.melratec.game.main.page.main.adapter.bean.KindOneBean;
import com.melratec.game.main.page.main.adapter.bean.KindTwoBean;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 首页card信息
 */
public class HomeCardManager implements CardsCallback {
    /**
     * Also keeps the registered observer strongly reachable, since the loader holds it only
     * through a WeakReference.
     */
    private static volatile HomeCardManager instance;

    private HomeCardManager() {
        // 注册为card加载观察者
        GameDataLoader loader = GameDataLoader.getInstance();
        // Edits the observer arrays directly under the same lock notifyObservers takes, so the
        // walk never sees a half-inserted entry.
        synchronized (loader.observers) {
            WeakLongSparseArray<CardsCallback> observers = loader.observers;
            // This object's hashCode is the key, and keys are kept sorted for binarySearch.
            long key = hashCode();
            int index = WeakLongSparseArray.binarySearch(observers.keys, observers.size, key);
            // Key already present: only the reference is replaced, so a stale or cleared entry for
            // it is reused.
            if (index >= 0) {
                observers.values[index] = new WeakReference<>(this);
            } else {
                // A negative search result encodes the insertion point as ~index; for example keys
                // [3, 9] and key 5 give -2, so insertAt is 1 and the keys become [3, 5, 9].
                int insertAt = ~index;
                // The slot at insertAt may be overwritten when it holds the sentinel or a cleared
                // reference, because this key sorts into that same position, so order holds
                // without shifting.
                if (insertAt < observers.size
                        && (observers.values[insertAt] == WeakLongSparseArray.sentinelRef
                        || observers.values[insertAt].get() == null)) {
                    observers.keys[insertAt] = key;
                    observers.values[insertAt] = new WeakReference<>(this);
                } else {
                    // When the arrays are full and some entries are dead, compacting first may
                    // free room; the insertion point is recomputed because compaction moves
                    // entries.
                    if (observers.size >= observers.keys.length
                            && (observers.needsCompact || observers.hasCleared())) {
                        observers.compact();
                        insertAt = ~WeakLongSparseArray.binarySearch(observers.keys, observers.size, key);
                    }
                    // insert's results replace both fields so keys and values stay aligned, and
                    // size grows only after both are updated.
                    observers.keys = WeakLongSparseArray.insert(observers.keys, observers.size,
                            insertAt, key);
                    observers.values = WeakLongSparseArray.insert(observers.values, observers.size,
                            insertAt, new WeakReference(this));
                    observers.size++;
                }
            }
        }
    }

    /**
     * Double-checked like GameDataLoader.getInstance; the first call also registers the observer.
     */
    public static HomeCardManager getInstance() {
        if (instance == null) {
            synchronized (HomeCardManager.class) {
                if (instance == null) {
                    instance = new HomeCardManager();
                }
            }
        }

        return instance;
    }

    public static class TabsCallback {
        /**
         * 加载首页卡片信息回调
         *
         * @param tabs       所有card
         * @param needPrompt 是否需要提示用户
         */
        public void onTabsLoaded(List<TypedBean> tabs, boolean needPrompt) {
        }
    }

    /**
     * 获取首页card
     *
     * @param callback
     * @param forceFetch true 表示强制从网络获取数据
     */
    public final void loadTabs(final TabsCallback callback,
                               boolean forceFetch) {
        // Forcing empties the cached tabs first, so a non-forced call made before the reply
        // arrives also queues for the fetch.
        if (forceFetch) {
            tabs.clear();
        } else {
            // With cached tabs and no callback there is nothing to deliver, and no request is
            // made.
            if (!tabs.isEmpty()) {
                if (callback != null) {
                    // Uses the current thread's Looper, so the callback always arrives later and
                    // never inside this call. If tabs were emptied before it runs, a fetch starts
                    // with this caller's callback, which then receives the loaded tabs.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<TypedBean> result = new ArrayList<>();
                            for (Map.Entry<Integer, TypedBean> e : tabs
                                    .entrySet()) {
                                result.add(e.getValue());
                            }
                            if (result.isEmpty()) {
                                fetchHomeList(callback);
                                return;
                            }
                            callback.onTabsLoaded(result, false);
                        }
                    });
                }
                return;
            }
        }

        fetchHomeList(callback);
    }

    /**
     * Must run on a thread with a Looper: Looper.myLooper() is recorded and the result is posted
     * back to it.
     */
    final void fetchHomeList(final TabsCallback callback) {
        GameDataLoader loader = GameDataLoader.getInstance();

        // Adapts the card map to tabs; models can be null, in which case buildTabs returns null
        // and the caller gets null tabs with needPrompt true.
        GameDataLoader.ModelLoadCallback modelCallback = new GameDataLoader.ModelLoadCallback() {
            @Override
            public void onLoaded(Map<String, HomeCardBean> models,
                                 boolean needPrompt) {
                if (callback != null) {
                    callback.onTabsLoaded(buildTabs(models), needPrompt);
                }
            }
        };
        // Registered before checking loading, so a call made while a request is in flight still
        // receives that request's result without starting another.
        synchronized (loader.loadCallbacks) {
            AbstractMap.SimpleEntry<GameDataLoader.ModelLoadCallback, Looper> entry =
                    new AbstractMap.SimpleEntry<>(modelCallback, Looper.myLooper());
            loader.loadCallbacks.add(entry);
        }
        if (loader.loading) {
            AppLog.debug("GameDataLoader", "loading task is running");
            return;
        }
        loader.loading = true;
        // country_id comes from the stored customer_mcc, where -1 means unset; then the device MCC
        // is parsed, for example "310" becomes 310, and an empty or non-numeric MCC gives 0.
        int countryId = GlobalPref.getInstance(0).getInt("customer_mcc", -1);
        if (countryId == -1) {
            String mcc = DeviceUtil.getMcc(MelraTecApplication.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(mcc)) {
                try {
                    countryId = Integer.parseInt(mcc);
                } catch (Exception e) {
                    countryId = 0;
                }
            } else {
                countryId = 0;
            }
        }
        ApiClient client = ApiClient.Holder.INSTANCE;
        GameAPI api = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
        JsonObject root = new JsonObject();
        try {
            JsonObject data = new JsonObject();
            // The request body is {"data":{"country_id":N}}.
            data.addProperty("country_id", Integer.valueOf(countryId));
            root.add("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        retrofit2.Call<ApiResponse<JsonObject>> call = api.getHomeGameList(RequestBody.create(
                MediaType.parse("application/json"), root.toString()));
        // Stamped just before enqueueing so HomeListCallback's cost covers the round trip and
        // nothing built here.
        GameDataLoader.lastRequestTime = System.currentTimeMillis();
        ApiClient requestClient = ApiClient.Holder.INSTANCE;
        ApiClient.enqueue(call, new GameDataLoader.HomeListCallback(loader));
    }

    private static ArrayList<TypedBean>
    buildTabs(Map<String, HomeCardBean> models) {
        // null models propagate as null tabs rather than an empty list.
        if (models == null) {
            return null;
        }
        ArrayList<TypedBean> banners =
                new ArrayList<>();
        // Every non-null result starts with a KindOneBean and, when CloudConfigSwitch is enabled,
        // ends with a KindFourBean.
        banners.add(new KindOneBean());
        for (Map.Entry<String, HomeCardBean> entry : models.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (entry.getValue()
                    instanceof HomeCardBean) {
                HomeCardBean appListForHome = entry.getValue();
                KindTwoBean banner = null;
                String title;
                // show_type 1 to 4 each yield a KindTwoBean whose code equals the show_type,
                // carrying the card's tab name and game list; 0 and any other value add nothing.
                // For example show types 1, 0, 3 give KindOne, KindTwo code 1, KindTwo code 3.
                switch (appListForHome.getShow_type()) {
                    case 0:
                        break;
                    case 1:
                        banner = new KindTwoBean();
                        title = appListForHome.getTabname();
                        banner.setValue(appListForHome.getGame_list());
                        banner.label = title;
                        banner.code = 1;
                        break;
                    case 2:
                        banner = new KindTwoBean();
                        title = appListForHome.getTabname();
                        banner.setValue(appListForHome.getGame_list());
                        banner.label = title;
                        banner.code = 2;
                        break;
                    case 3:
                        banner = new KindTwoBean();
                        title = appListForHome.getTabname();
                        banner.setValue(appListForHome.getGame_list());
                        banner.label = title;
                        banner.code = 3;
                        break;
                    case 4:
                        banner = new KindTwoBean();
                        title = appListForHome.getTabname();
                        banner.setValue(appListForHome.getGame_list());
                        banner.label = title;
                        banner.code = 4;
                        break;
                }
                if (banner != null) {
                    banners.add(banner);
                }
            }
        }
        if (CloudConfigSwitch.isEnabled()) {
            banners.add(new KindFourBean());
        }
        return banners;
    }

    /**
     * Kept in buildTabs order; a bean whose getType() matches an earlier one replaces its value
     * but keeps the earlier position.
     */
    public Map<Integer, TypedBean> tabs = new LinkedHashMap<>();

    @Override
    public void onCardsLoaded(Map<String, HomeCardBean> banners) {
        // Called synchronously from GameDataLoader.notifyObservers; a null or empty map, such as
        // after a failed load with no cache, clears the tabs so the next non-forced loadTabs
        // fetches again.
        if (banners == null || banners.isEmpty()) {
            tabs.clear();
            return;
        }

        List<TypedBean> result = HomeCardManager.buildTabs(banners);

        tabs.clear();
        for (TypedBean tab : result) {
            tabs.put(tab.getType(), tab);
        }
    }
}
