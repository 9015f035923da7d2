/*
 * Loads and caches ads for the single placement id held in posId. fetchAd serves a cached ad or
 * queues the caller's callback and starts a loader request on ThreadPools. Loader results arrive
 * in loadListener; a successful batch is passed to an AdResCheckTask on BackgroundThread, which
 * calls checkIsNeedToLoadAdRes per ad. Each ad is then cached directly, or first passed through
 * resLoader, whose resListener caches it. notifyAdSuccess then serves the oldest waiting fetch
 * callback and preload listener from the two synchronized listener lists, which are shared across
 * these threads. adCache, adLoader, resLoader and posId start null and must be assigned before any
 * call, since the methods dereference them.
 */
package com.cmcm.ad.data.preload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.core.api.AdEventListener;
import com.cmcm.ad.data.core.api.AdResultCallback;
import com.cmcm.ad.data.core.api.AdSession;
import com.cmcm.ad.data.core.api.AdStore;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.ThreadPools;
import com.cmcm.ad.data.error.ErrorResult;
import com.cmcm.ad.data.vast.BackgroundThread;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.ValueLookup;
import com.cmcm.ad.report.AdReporterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdMainLogic implements AdSession {
    public ValueLookup adManager;
    public AdStore adCache;
    public AdEventListener adLoader;
    public AdResultCallback resLoader;
    public String posId;

    /**
     * Fetch callbacks waiting for an ad, served oldest first through pollFetchListener; compound
     * steps lock the list itself, the same monitor the synchronized wrapper uses.
     */
    private List<AdLoadCallback> fetchListeners;
    private List<AdLoadListener> preloadListeners;
    /**
     * Passed to getCachedContent and to resLoader.preload when deciding on and loading an ad's
     * resource.
     */
    public boolean isPreloadCancelled;
    public boolean needPreloadRes;
    private boolean isBusy;
    private final Object lock;
    /**
     * Attached to every ad through setExtraConfig before caching; a null value makes checkInit
     * warn.
     */
    public PreloadState preloadState;
    public boolean isInitialized;
    /**
     * Reset on every loader success or error, so the trace detail recorded in resListener.onLoaded
     * fires once for the first resource loaded in each round.
     */
    public boolean hasLoadedAds;
    public boolean isRequesting;

    public AdMainLogic() {
        this.adManager = null;
        this.adCache = null;
        this.adLoader = null;
        this.resLoader = null;
        this.posId = null;
        // Capacity 1 because usually only one caller waits; the wrappers make single calls thread
        // safe, while copy-then-clear sequences still need the explicit synchronized blocks below.
        this.fetchListeners = Collections.synchronizedList(new ArrayList(1));
        this.preloadListeners = Collections.synchronizedList(new ArrayList(1));
        this.isPreloadCancelled = false;
        this.needPreloadRes = true;
        this.isBusy = false;
        this.lock = new Object();
        this.preloadState = null;
        this.isInitialized = false;
        this.hasLoadedAds = false;
        this.isRequesting = false;
    }

    public static final class PreloadState {
        public int retryCount = 0;
        public boolean isRunning = false;
    }

    /**
     * Receives batches from adLoader for both fetch and preload requests.
     */
    AdEventListener.Callback2 loadListener = new AdEventListener.Callback2() {
        @Override
        public final void onSuccess(byte mode, List<AdItem> ads) {
            // A null list counts as failure: every queued fetch and preload listener is removed
            // and gets ErrorResult(3). A non-null empty list takes the success path instead and
            // fails later in AdResCheckTask.
            if (ads == null) {
                AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(AdMainLogic.this.posId, mode, 10, 200, 0);
                ErrorResult error = new ErrorResult(3);
                // Listeners are notified from a snapshot so they may change the list meanwhile
                int fetchCount = AdMainLogic.this.fetchListeners.size();
                if (fetchCount != 0) {
                    List<AdLoadCallback> fetchCopy = new ArrayList<>(fetchCount);
                    // Copy and clear happen under one lock so a listener added concurrently is not
                    // cleared without being notified; the callbacks run outside the lock so they
                    // can register again.
                    synchronized (AdMainLogic.this.fetchListeners) {
                        fetchCopy.addAll(AdMainLogic.this.fetchListeners);
                        AdMainLogic.this.fetchListeners.clear();
                    }
                    for (AdLoadCallback fetchListener : fetchCopy) {
                        if (fetchListener != null) {
                            fetchListener.onError(error);
                        }
                    }
                }
                int preloadCount = AdMainLogic.this.preloadListeners.size();
                if (preloadCount != 0) {
                    List<AdLoadListener> preloadCopy = new ArrayList<>(preloadCount);
                    synchronized (AdMainLogic.this.preloadListeners) {
                        preloadCopy.addAll(AdMainLogic.this.preloadListeners);
                        AdMainLogic.this.preloadListeners.clear();
                    }
                    for (AdLoadListener preloadListener : preloadCopy) {
                        if (preloadListener != null) {
                            preloadListener.onFailure(error);
                        }
                    }
                }
                return;
            }
            // Cleared so the first resource that loads in this round records its trace detail.
            AdMainLogic.this.hasLoadedAds = false;
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(AdMainLogic.this.posId, mode, 2, 0, ads.size());
            List<com.cmcm.ad.engine.ad.AdItem> appAds = new ArrayList(ads.size());
            appAds.addAll(ads);
            // On success the fetch callbacks only get onUpdate with the raw batch and stay queued;
            // each is removed later by pollFetchListener when an ad is cached or a resource fails.
            int fetchCount = AdMainLogic.this.fetchListeners.size();
            if (fetchCount != 0) {
                List<AdLoadCallback> fetchCopy = new ArrayList<>(fetchCount);
                fetchCopy.addAll(AdMainLogic.this.fetchListeners);
                for (AdLoadCallback fetchListener : fetchCopy) {
                    if (fetchListener != null) {
                        fetchListener.onUpdate(appAds);
                    }
                }
            }
            int preloadCount = AdMainLogic.this.preloadListeners.size();
            if (preloadCount != 0) {
                List<AdLoadListener> preloadCopy = new ArrayList<>(preloadCount);
                preloadCopy.addAll(AdMainLogic.this.preloadListeners);
                for (AdLoadListener preloadListener : preloadCopy) {
                }
            }
            AdMainLogic.logEvent("AdMainLogic", AdMainLogic.this.posId, "LoaderAdListener", "success", null);
            // The per-ad checks, which may parse VAST and preload resources, run on
            // BackgroundThread rather than on the loader's callback thread.
            BackgroundThread.post(new AdResCheckTask(AdMainLogic.this, ads, mode));
        }

        @Override
        public final void onError(byte mode, int errorCode) {
            AdMainLogic.this.hasLoadedAds = false;
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(AdMainLogic.this.posId, mode, 10, errorCode, 0);
            AdMainLogic.logEvent("AdMainLogic", AdMainLogic.this.posId, "LoaderAdListener", "fail", null);
            ErrorResult error = new ErrorResult(3);
            int fetchCount = AdMainLogic.this.fetchListeners.size();
            if (fetchCount != 0) {
                List<AdLoadCallback> fetchCopy = new ArrayList<>(fetchCount);
                synchronized (AdMainLogic.this.fetchListeners) {
                    fetchCopy.addAll(AdMainLogic.this.fetchListeners);
                    AdMainLogic.this.fetchListeners.clear();
                }
                for (AdLoadCallback fetchListener : fetchCopy) {
                    if (fetchListener != null) {
                        fetchListener.onError(error);
                    }
                }
            }
            int preloadCount = AdMainLogic.this.preloadListeners.size();
            if (preloadCount != 0) {
                List<AdLoadListener> preloadCopy = new ArrayList<>(preloadCount);
                synchronized (AdMainLogic.this.preloadListeners) {
                    preloadCopy.addAll(AdMainLogic.this.preloadListeners);
                    AdMainLogic.this.preloadListeners.clear();
                }
                for (AdLoadListener preloadListener : preloadCopy) {
                    if (preloadListener != null) {
                        preloadListener.onFailure(error);
                    }
                }
            }
        }
    };
    /**
     * Receives the outcome of each resLoader.preload call started in checkIsNeedToLoadAdRes.
     */
    AdResultCallback.Callback2 resListener = new AdResultCallback.Callback2() {
        @Override
        public final void onLoaded(byte mode, AdItem ad) {
            AdMainLogic.logEvent("AdMainLogic", AdMainLogic.this.posId, "LoaderResListener", "success", ad == null ? null : ad.getId());
            AdReporterManager.getInstance().getBannerLoadReporter().recordError(AdMainLogic.this.posId, 1, "");
            if (!AdMainLogic.this.hasLoadedAds) {
                AdMainLogic.this.hasLoadedAds = true;
                AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(AdMainLogic.this.posId, mode, 3, 0, 0);
            }
            // preloadState is attached before caching, the same as for ads that need no resource.
            ad.setExtraConfig(AdMainLogic.this.preloadState);
            AdMainLogic.this.addAdToCache(ad);
            // Each loaded ad serves at most one fetch callback and one preload listener.
            AdMainLogic.this.notifyAdSuccess(mode);
        }

        @Override
        public final void onFailed(byte mode, AdItem ad, int errCode) {
            AdMainLogic.logEvent("AdMainLogic", AdMainLogic.this.posId, "LoaderResListener", "fail", ad == null ? null : ad.getId());
            AdReporterManager.getInstance().getBannerLoadReporter().recordError(AdMainLogic.this.posId, errCode, ad == null ? "" : ad.getCachedContent(true));
            AdLoadCallback fetchListener = AdMainLogic.this.pollFetchListener();
            if (fetchListener != null) {
                fetchListener.onError(new ErrorResult(3));
            }
            AdLoadListener preloadListener = AdMainLogic.this.pollPreloadListener();
            if (preloadListener != null) {
                preloadListener.onFailure(new ErrorResult(3));
            }
        }
    };

    @Override
    public final AdItem fetchAd(String posId, AdLoadCallback callback, boolean needPreloadRes, Bundle extra) {
        logEvent("AdMainLogic", this.posId, "userFetchAd", "start", null);
        checkInit();
        // Case-insensitive match; any other id returns null without touching the cache or starting
        // a load.
        if (this.posId.compareToIgnoreCase(posId) != 0) {
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(posId, (byte) 1, 10, 205, 0);
            return null;
        }
        AdItem ad = this.adCache.getAd(needPreloadRes);
        boolean hasAd = false;
        boolean needRefresh;
        // An ad that needs refreshing is dropped and a new load is started instead
        if (ad != null && ad.shouldRefresh()) {
            this.adCache.clear();
            needRefresh = true;
            ad = null;
        } else {
            needRefresh = false;
            hasAd = ad != null;
        }
        if (hasAd) {
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpression(posId, (byte) 1, 1);
            // Even when an ad is served, a background preload is queued; its task requests only if
            // adCache.hasAd() is true when it runs.
            asyncPreloadWithBundle((byte) 2, extra);
            logEvent("AdMainLogic", this.posId, "userFetchAd", "success", ad != null ? ad.getId() + " ad type:" + ad.getAdSubType() : null);
        } else if (callback != null) {
            logEvent("AdMainLogic", this.posId, "userFetchAd", "fail", "startAsyncPreload");
            if (needRefresh) {
                asyncFetch((byte) 4, callback, extra);
            } else {
                asyncFetch((byte) 1, callback, extra);
            }
        } else if (needRefresh) {
            asyncPreloadWithBundle((byte) 4, extra);
        } else {
            asyncPreloadWithBundle((byte) 2, extra);
        }
        return ad;
    }

    @Override
    public final void setListener(AdLoadListener preloadListener) {
        logEvent("AdMainLogic", this.posId, "userStartPreload", "start", null);
        if (this.adCache.hasAd()) {
            if (preloadListener != null) {
                synchronized (this.preloadListeners) {
                    if (!this.preloadListeners.contains(preloadListener)) {
                        this.preloadListeners.add(preloadListener);
                    }
                }
            }
            asyncPreload((byte) 2);
            return;
        }
        logEvent("AdMainLogic", this.posId, "userStartPreload", "success", "no need to preload");
        if (preloadListener != null) {
            preloadListener.onStart();
        }
    }

    @Override
    public final void close() {
        logEvent("AdMainLogic", this.posId, "bgStartPreload", "start", null);
        asyncPreload((byte) 3);
    }

    /**
     * Hands the current cached ad, wrapped in a one-element list, to the oldest fetch callback. If
     * the cache returns nothing the callback gets ErrorResult(3) and the early return leaves
     * preload listeners queued.
     */
    final void notifyAdSuccess(byte mode) {
        AdLoadCallback fetchListener = pollFetchListener();
        if (fetchListener != null) {
            AdItem adItem = this.adCache.getAd(false);
            if (adItem == null) {
                logEvent("AdMainLogic", this.posId, "notifyAdSuccessToListener_fetch", "fail", adItem != null ? adItem.getId() : null);
                fetchListener.onError(new ErrorResult(3));
                return;
            }
            List<com.cmcm.ad.engine.ad.AdItem> adItems = new ArrayList();
            adItems.add(adItem);
            logEvent("AdMainLogic", this.posId, "notifyAdSuccessToListener_fetch", "success", adItem != null ? adItem.getId() : null);
            fetchListener.onSuccess(adItems);
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpression(this.posId, mode, 4);
        }
        // Preload listeners receive onStart, not the ad, and are served even when no fetch
        // callback was waiting.
        AdLoadListener preloadListener = pollPreloadListener();
        if (preloadListener != null) {
            logEvent("AdMainLogic", this.posId, "notifyAdSuccessToListener_preload", "success", "");
            preloadListener.onStart();
        }
    }

    final void addAdToCache(AdItem item) {
        logEvent("AdMainLogic", this.posId, "addOneAdToCache", "success", null);
        this.adCache.addAd(item);
    }

    /**
     * Runs on the shared pool. The request is made only if hasAd() reports the cache below its
     * minimum size when the task runs; otherwise nothing is requested.
     */
    private void asyncPreload(final byte mode) {
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                if (AdMainLogic.this.adCache.hasAd()) {
                    AdMainLogic.this.checkInit();
                    AdMainLogic.logEvent("AdMainLogic", AdMainLogic.this.posId, "asyncPreload", "start", null);
                    AdMainLogic.this.adLoader.onRequestCached(mode, AdMainLogic.this.loadListener, null);
                }
            }
        });
    }

    /**
     * Same as asyncPreload except the caller's Bundle is forwarded to onRequestCached.
     */
    private void asyncPreloadWithBundle(final byte mode, final Bundle bundle) {
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                if (AdMainLogic.this.adCache.hasAd()) {
                    AdMainLogic.this.checkInit();
                    AdMainLogic.logEvent("AdMainLogic", AdMainLogic.this.posId, "asyncPreload", "start", null);
                    AdMainLogic.this.adLoader.onRequestCached(mode, AdMainLogic.this.loadListener, bundle);
                }
            }
        });
    }

    /**
     * The callback is queued before the task is submitted, so a result cannot arrive before there
     * is a listener to serve. Unlike the preload paths this always requests, through onRequest,
     * with no hasAd check.
     */
    private void asyncFetch(final byte mode, AdLoadCallback fetchListener, final Bundle bundle) {
        synchronized (this.fetchListeners) {
            if (!this.fetchListeners.contains(fetchListener)) {
                this.fetchListeners.add(fetchListener);
            }
        }
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                AdMainLogic.this.checkInit();
                AdMainLogic.this.adLoader.onRequest(mode, AdMainLogic.this.loadListener, bundle);
            }
        });
    }

    /**
     * Removes and returns the oldest entry, or null when none is queued; the check and removal
     * share one lock so two threads cannot take the same callback.
     */
    final AdLoadCallback pollFetchListener() {
        synchronized (this.fetchListeners) {
            if (this.fetchListeners.size() > 0) {
                AdLoadCallback adLoadCallback = this.fetchListeners.remove(0);
                return adLoadCallback;
            }
            return null;
        }
    }

    final AdLoadListener pollPreloadListener() {
        synchronized (this.preloadListeners) {
            if (this.preloadListeners.size() > 0) {
                AdLoadListener adLoadListener = this.preloadListeners.remove(0);
                return adLoadListener;
            }
            return null;
        }
    }

    /**
     * Only warns: it logs and shows a toast, posted to the main looper so it can be called from
     * pool threads, and never stops the request that follows.
     */
    final void checkInit() {
        if (!this.isInitialized || this.preloadState == null) {
            AdSdkCore.getInstance().getAppInfo();
            final StringBuilder sb = new StringBuilder();
            sb.append("adsdk: posid=").append(this.posId).append(" not init; requestVer may error");
            LogUtil.d("AdLogic", sb.toString());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(AdSdkCore.getInstance().getAppInfo().getContext(), sb.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public final List<AdItem> getAds() {
        return this.adCache.getAds();
    }

    /**
     * Formats "posid:<id> <action> <result>" plus " <info>" when info is non-empty; logEvent(tag,
     * "p1", "asyncPreload", "start", null) logs "posid:p1 asyncPreload start".
     */
    public static void logEvent(String logTag, String posId, String actionName, String result, String info) {
        AdSdkCore.getInstance().getAppInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("posid:").append(posId).append(" ");
        sb.append(actionName).append(" ").append(result);
        if (!TextUtils.isEmpty(info)) {
            sb.append(" ").append(info);
        }
        LogUtil.d(logTag, sb.toString());
    }

    // Caches the ad right away when it has no resource to preload, else loads the resource first
    final void checkIsNeedToLoadAdRes(byte mode, AdItem ad) {
        // A null ad or an empty cached-content string both mean no resource to load.
        boolean hasResUrl = ad != null && !TextUtils.isEmpty(ad.getCachedContent(this.isPreloadCancelled));
        if (!hasResUrl) {
            logEvent("AdMainLogic", this.posId, "checkIsNeedToLoadAdRes", "fail", new StringBuilder("not preloadResUrl").append(ad != null ? ad.getId() : null).toString());
            ad.setExtraConfig(this.preloadState);
            addAdToCache(ad);
            notifyAdSuccess(mode);
            return;
        }
        logEvent("AdMainLogic", this.posId, "loadAdRes", "start", ad != null ? ad.getId() : null);
        // The result returns through resListener, which caches the ad and notifies listeners on
        // success.
        this.resLoader.preload(mode, ad, this.resListener, this.isPreloadCancelled);
    }
}
