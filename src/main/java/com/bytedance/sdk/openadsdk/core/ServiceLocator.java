/*
 * Hands out process-wide service instances, each created lazily on first request with
 * double-checked locking on a volatile field. Several of them capture the static Context when they
 * are built, so setContext must run before the first call to getAdManager, getAdRepository or
 * getCacheManager. In multi-process mode, the event manager, track callback and stats manager use
 * their multi-process variants; the repository and settings are the same in both modes.
 */
package com.bytedance.sdk.openadsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bytedance.sdk.openadsdk.event.AdEvent;
import com.bytedance.sdk.openadsdk.event.EventBatchManager;
import com.bytedance.sdk.openadsdk.event.EventRepository;
import com.bytedance.sdk.openadsdk.event.EventUploadConfig;
import com.bytedance.sdk.openadsdk.event.MultiProcessEventManager;
import com.bytedance.sdk.openadsdk.core.settings.FreqConfig;
import com.bytedance.sdk.openadsdk.log.stats.MultiProcessStatsManager;
import com.bytedance.sdk.openadsdk.log.stats.StatsManager;
import com.bytedance.sdk.openadsdk.log.stats.StatsManagerImpl;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessHelper;
import com.bytedance.sdk.openadsdk.track.TrackCallback;
import com.bytedance.sdk.openadsdk.track.TrackDaoImpl;
import com.bytedance.sdk.openadsdk.track.TrackUrlManager;
import com.bytedance.sdk.openadsdk.track.TrackUrlSender;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

public class ServiceLocator {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static volatile EventBatchManager<AdEvent> adManager;
    private static volatile AdLoader<AdEvent> adRepository;
    private static volatile TrackCallback cacheManager;
    private static volatile FreqConfig settingsManager;
    private static volatile StatsManager statsManager;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        // Keeps only the application context, so this static field does not hold an Activity. A
        // null ctx throws here.
        context = ctx.getApplicationContext();
    }

    public static EventBatchManager<AdEvent> getAdManager() {
        if (adManager == null) {
            synchronized (ServiceLocator.class) {
                if (adManager == null) {
                    if (MultiProcessHelper.isMultiProcess()) {
                        adManager = new MultiProcessEventManager();
                    } else {
                        // The context is read once here, and the network checker keeps using this
                        // captured value even if setContext runs again later.
                        final Context currentContext = context;
                        // getAdRepository is called while this class lock is held; it takes the
                        // same lock, which Java lets the owning thread re-enter. The resulting
                        // manager uploads through the same repository instance that
                        // getAdRepository returns to other callers.
                        adManager = new EventBatchManager<>(new EventRepository(currentContext), getAdRepository(), new EventUploadConfig.Strategy(), new EventUploadConfig.NetworkChecker() {
                            @Override
                            public final boolean isNetworkAvailable() {
                                return NetworkUtils.isNetworkAvailable(currentContext);
                            }
                        });
                    }
                }
            }
        }
        return adManager;
    }

    public static AdLoader<AdEvent> getAdRepository() {
        if (adRepository == null) {
            synchronized (ServiceLocator.class) {
                if (adRepository == null) {
                    // AdNetworkClient is the AdLoader built here, and getAdManager passes this
                    // same instance on.
                    adRepository = new AdNetworkClient(context);
                }
            }
        }
        return adRepository;
    }

    public static TrackCallback getCacheManager() {
        if (cacheManager == null) {
            // The getters lock on different class objects, so creating this service does not wait
            // on the others. The exception is getAdManager, which also enters the ServiceLocator
            // lock through getAdRepository.
            synchronized (TrackCallback.class) {
                if (cacheManager == null) {
                    if (MultiProcessHelper.isMultiProcess()) {
                        cacheManager = new TrackUrlSender();
                    } else {
                        cacheManager = new TrackUrlManager(context, new TrackDaoImpl(context));
                    }
                }
            }
        }
        return cacheManager;
    }

    public static FreqConfig getSettingsManager() {
        if (settingsManager == null) {
            synchronized (FreqConfig.class) {
                if (settingsManager == null) {
                    settingsManager = new FreqConfig();
                }
            }
        }
        return settingsManager;
    }

    public static StatsManager getStatsManager() {
        if (statsManager == null) {
            synchronized (StatsManagerImpl.class) {
                if (statsManager == null) {
                    if (MultiProcessHelper.isMultiProcess()) {
                        statsManager = new MultiProcessStatsManager();
                    } else {
                        statsManager = new StatsManagerImpl();
                    }
                }
            }
        }
        return statsManager;
    }
}
