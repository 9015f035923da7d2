/*
 * Loads ads for the "cm_h" provider into an in-memory cache and hands them out. loadAds first
 * drops expired ads and requests new ones only when the cache holds no more than cacheThreshold
 * ads. The request's success handler moves conversion onto a five-thread pool, where cacheAds
 * wraps the results as PicksNativeAd, appends them and reports "cm_h" as loaded. getAds and
 * getCachedAds take ads back out. Every read or write of ads is done while holding the ads list as
 * the lock.
 */
package com.cmcm.ad.data.dataProvider.adlogic;

import android.content.Context;

import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdResponseParser;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.task.AdRequestTask;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.engine.cache.AdCacheManager;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.engine.cache.download.DownloadState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CmLoader extends BaseAdProvider {
    ExecutorService     executor;

    Context context;

    /**
     * Stays 0 in this class, so the request below falls back to asking for 3 ads.
     */
    private int         count      = 0;

    // Cm广告返回多条广告分页大小
    public static int   defaultBatchSize = 23;

    // 广告存放容器, 线程安全
    List<AdItem>        ads;

    String  scene;

    private int         cacheThreshold     = 0;

    String slotId;

    public CmLoader(String slotId, Context context, int cacheThreshold) {
        this.executor = Executors.newFixedThreadPool(5);

        this.slotId = slotId;
        this.context = context;
        this.ads = new ArrayList<AdItem>();
        this.cacheThreshold = cacheThreshold;
    }

    @Override
    public final void setPlacement(String scene) {
        this.scene = scene;
    }

    @Override
    public final void loadAds() {
        int adSize;
        synchronized (ads) {
            removeExpired(ads);
            adSize = ads.size();
        }

        // A negative threshold is raised to 0, so a single cached ad is then enough to skip the
        // request.
        if (this.cacheThreshold < 0) {
            this.cacheThreshold = 0;
        }
        // The check is strict. With cacheThreshold = 2, three cached ads skip the request, but
        // two still trigger one.
        if (adSize > this.cacheThreshold) {
            notifyAdLoaded("cm_h");
            return;
        }

        // Results come back through CmRequestTask, which either reports error 10009, 10010 or
        // 10011 under "cm_h" or queues cacheAds on the executor.
        AdRequestTask task = new CmRequestTask(this, this.count > 0
                ? this.count
                : 3, scene);
        task.batchSize = defaultBatchSize;
        task.setSlotId(this.slotId);
        task.execute(new Void[0]);
    }

    // 在线程中转换广告类型
    void cacheAds(List items) {
        // Items that are not AdDetails are skipped. Direct ads are wrapped as they are. Other ads
        // are kept only when AdCacheManager has download progress for their token, and that
        // progress is attached first. Wrapping happens outside the lock and the batch is added in
        // one locked addAll, so readers see either none of it or all of it.
        List<AdItem> filtered = new ArrayList<AdItem>();
        for (Object item : items) {
            if (!(item instanceof AdDetails)) {
                continue;
            }
            AdDetails details = (AdDetails) item;

            if (details.isDirect()) {
                filtered.add(new PicksNativeAd(details,
                                               slotId,
                                               scene,
                                               context,
                                               nativeListener,
                                               2));
            } else {
                String token = details.getToken();
                DownloadProgress progress = AdCacheManager.getProgress(token);
                if (progress == null) {
                    continue;
                }
                // A non-null state is passed back to the progress object's own updateState before
                // the progress is attached to the ad.
                DownloadState state = progress.downloadState;
                if (state != null) {
                    progress.updateState(state);
                }
                details.downloadProgress = progress;
                filtered.add(new PicksNativeAd(details,
                                               slotId,
                                               scene,
                                               context,
                                               nativeListener,
                                               2));
            }
        }
        // add cached ads
        synchronized (ads) {
            ads.addAll(filtered);
        }
    }

    /**
     * Callers hold the lock on the list while this runs. Removing through the iterator avoids a
     * ConcurrentModificationException during the scan.
     */
    private static void removeExpired(List<AdItem> list) {
        if (list != null && list.size() != 0) {
            for (Iterator<AdItem> iter = list.iterator(); iter.hasNext(); ) {
                AdItem ad = iter.next();
                if (ad.isExpired()) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public final List<AdItem> getAds(int count) {
        // Takes ads from the front of the cache. The size check comes after each add, so a count
        // of 0 or less still returns the first ad. Deep-link ads are returned but left in the
        // cache and can be handed out again: with count 2 and a cache of [A deep link, B, C], the
        // result is [A, B] and the cache becomes [A, C].
        List<AdItem> res = new ArrayList<>();
        synchronized (ads) {
            removeExpired(ads);
            int size = ads.size();
            for (int i = 0; i < size; i++) {
                AdItem ad = ads.get(i);
                ad.resetState();
                ad.setPriority(getLimit());
                ad.markClickTime();
                res.add(ad);
                if (res.size() >= count) {
                    break;
                }
            }

            for (AdItem ad : res) {
                if (!ad.isDeepLink()) {
                    this.ads.remove(ad);
                }
            }
            return res;
        }
    }

    @Override
    public final boolean isAvailable() {
        synchronized (ads) {
            // True only when the cache is non-empty and its first ad is a video ad. Video ads
            // further down the list are not checked.
            return (this.ads.isEmpty() || !this.ads.get(0).isVideoAd()) ? false : true;
        }
    }

    @Override
    public final List<AdItem> getCachedAds(int count) {
        // Unlike getAds, only video ads are taken and their priority is set to 0. Every returned
        // ad is removed from the cache, whether or not it is a deep link.
        List<AdItem> res = new ArrayList<>();
        synchronized (ads) {
            removeExpired(ads);
            int size = ads.size();
            for (int i = 0; i < size; i++) {
                AdItem ad = ads.get(i);
                if (ad.isVideoAd()) {
                    ad.resetState();
                    ad.setPriority(0);
                    ad.markClickTime();
                    res.add(ad);

                    if (res.size() >= count) {
                        break;
                    }
                }
            }
            ads.removeAll(res);
            return res;
        }
    }

    private static final class CmRequestTask extends AdRequestTask {
        final CmLoader loader;

        CmRequestTask(CmLoader loader, int count, String scene) {
            super(count, scene, null);
            this.loader = loader;
        }

        @Override
        public final void onSuccess(AdResponseParser response) {
            if (response == null) {
                loader.notifyAdError("cm_h", 10010, "onLoadError");
            } else {
                List items = response.getAds();
                if (items == null || items.isEmpty()) {
                    loader.notifyAdError("cm_h", 10011, "onLoadError");
                } else {
                    this.loader.executor.execute(new CacheAdsRunnable(this.loader, items));
                }
            }

            // The parent's onSuccess runs on every path, including after a null or empty response
            // has already been reported as an error.
            super.onSuccess(response);
        }

        @Override
        public final void onFailure(AdResponseParser response) {
            // CM搜索框请求回调失败
            this.loader.notifyAdError("cm_h", 10009, "onLoadError");
        }

    }

    private static final class CacheAdsRunnable implements Runnable {
        final CmLoader loader;
        final List             items;

        CacheAdsRunnable(CmLoader loader, List items) {
            this.loader = loader;
            this.items = items;
        }

        @Override
        public final void run() {
            // Runs on the executor thread. notifyAdLoaded follows cacheAds even when every item
            // was filtered out and nothing was added.
            this.loader.cacheAds(this.items);
            this.loader.notifyAdLoaded("cm_h");
        }

    }
}
