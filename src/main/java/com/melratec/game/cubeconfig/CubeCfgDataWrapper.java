/*
 * Caching front end for cloud config lookups. Each getter checks an LRU cache keyed by section and
 * key; on a miss it asks a lazily created CloudConfigReader and stores the result. refresh clears
 * the cache after a pull. A broadcast receiver also clears it after reloading ConfigDataStore 300
 * ms after a data-change action, on the cube-config thread.
 */
package com.melratec.game.cubeconfig;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.util.LruCache;

import com.alterel.security.CmsBaseReceiver;
import com.alterel.security.async.AsyncThread;
import com.alterel.security.util.LazyValue;
import com.melratec.game.ad.data.GameAdRepository;
import com.melratec.game.ad.data.GameAdsManager;
import com.melratec.game.main.app.MelraTecApplication;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigDataStore;

import java.util.HashSet;

/**
 * 云控数据包装器
 */
public final class CubeCfgDataWrapper {
    private static HashSet<Object> observers;
    /**
     * Guards the observers set while the receiver walks it.
     */
    private static Object lock = new Object();

    /**
     * Holds up to 1000 entries, each counting once, and drops the least recently used ones first.
     */
    private static LruCache<String, Object> cache = new LruCache<String, Object>(1000);

    /**
     * The reader is built on the first get call and reused after that.
     */
    private static LazyValue<CloudConfigProvider> configProvider = new LazyValue<CloudConfigProvider>() {

        @Override
        protected CloudConfigProvider create() {
            return new CloudConfigReader();
        }
    };


    private static CloudDataChangeReceiver cloudChangeReceiver;

    private static class CloudDataChangeReceiver extends CmsBaseReceiver {

        @Override
        public final void onHandleAsync(Context context, Intent intent) {
            if (intent.getAction().equals("com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange")) {
                // The reload runs 300 ms later on the cube-config handler, so cached values are
                // cleared only after the store has reloaded.
                AsyncThread.getCubeConfig().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ConfigDataStore.getInstance().reload();

                        logVersion();
                        synchronized (lock) {
                            if (observers != null) {
                                for (Object observer : observers) {
                                }
                            }
                        }

                        clearCache();
                    }
                }, 300);
            }
        }

    }


    public static String getString(String section, String key, String defValue) {
        String cacheKey = section + key;
        // A cached value wins even when a later call passes a different defValue.
        Object cacheValue = cache.get(cacheKey);
        if (cacheValue != null) {
            return (String) cacheValue;
        }

        String realValue = configProvider.get().getString(section, key, defValue);
        // A null result is not cached, so the provider is asked for that key again on the next
        // call.
        if (realValue != null) {
            cache.put(cacheKey, realValue);
        }
        return realValue;
    }

    public static boolean getBoolean(String section, String key) {
        String cacheKey = section + key;
        Object cacheValue = cache.get(cacheKey);
        if (cacheValue != null) {
            return (Boolean) cacheValue;
        }

        // Provider defaults are cached too, so a missing key keeps its default until the cache is
        // cleared.
        boolean realValue = configProvider.get().getBoolean(section, key);
        cache.put(cacheKey, realValue);
        return realValue;
    }

    public static int getInt(String section, String key, int defValue) {
        String cacheKey = section + key;
        Object cacheValue = cache.get(cacheKey);
        if (cacheValue != null) {
            return (Integer) cacheValue;
        }
        int realValue = configProvider.get().getInt(section, key, defValue);
        cache.put(cacheKey, realValue);
        return realValue;
    }

    public static long getLong(String section, String key) {
        String cacheKey = section + key;
        Object cacheValue = cache.get(cacheKey);
        if (cacheValue != null) {
            return (Long) cacheValue;
        }
        long realValue = configProvider.get().getLong(section, key);
        cache.put(cacheKey, realValue);
        return realValue;
    }

    /**
     * Pulls new config and drops cached values so later reads go to the provider, then refreshes
     * the ad data.
     */
    public static void refresh() {
        configProvider.get().pullConfig();
        clearCache();
        // The per-game ad ids: the stored copy is loaded, and a new one fetched when its url changed.
        GameAdsManager.Holder.getInstance().refresh();
        GameAdRepository.refreshAds();
    }

    public static void logVersion() {
        configProvider.get().logVersion();
    }

    /**
     * Synchronized; once a receiver has been created, later calls return at once.
     */
    public static synchronized void registerReceiver() {
        if (cloudChangeReceiver != null) {
            return;
        }
        try {
            cloudChangeReceiver = new CloudDataChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange");
            MelraTecApplication.getInstance().registerReceiver(cloudChangeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearCache() {
        // Called from the receiver's delayed task and from refresh.
        if (cache != null) {
            cache.evictAll();
        }
    }

}
