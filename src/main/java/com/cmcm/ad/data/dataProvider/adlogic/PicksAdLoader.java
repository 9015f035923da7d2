/*
 * Keeps a per-placement list of ads fetched by an AdPageRequestTask and hands them out to callers.
 * loadAds first drops expired entries and skips the request when the list already holds more than
 * maxCount ads. Otherwise the task's onLoaded callback wraps each AdDetails in a PicksNativeAd on
 * a worker pool and appends the batch. getAds and getCachedAds take items from the front of the
 * list, reset them and remove them, while setMode(2) empties it. Each access to the list
 * synchronizes on the list object itself, because caller threads and the worker thread touch it
 * concurrently.
 */
package com.cmcm.ad.data.dataProvider.adlogic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdResponseParser;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.task.AdPageRequestTask;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.data.dataProvider.adlogic.report.AdShowReporter;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.engine.cache.AdCacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pick ads 广告加载器
 */
public final class PicksAdLoader extends BaseAdProvider {
   /**
    * Read once when the class is initialised, so AdSdkCore must already hold its settings by then;
    * used as the request size when adCount is 0.
    */
   private static final int defaultCacheSize = AdSdkCore.getInstance().getSettingsSource().getDefaults().defaultAdCount;
    private final Object lock = new Object();

    /**
     * Guarded by synchronizing on this list; after construction it is only mutated, never
     * reassigned, so the lock object stays the same.
     */
    List<AdItem> ads; // picks的ads
    /**
     * If empty, it is set to positionId when the first parsed ad is wrapped, then passed to each
     * PicksNativeAd.
     */
    public String sourceId;
    public Bundle extras;

    /**
     * Five worker threads that turn a response into PicksNativeAd objects away from the callback
     * thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5); 

    private int adn = AdRequestClient.DEFAULT_ADN;
    private int timeout = 0;
    private int adCount;

    Context context;
    String positionId;

    /**
     * A request is sent only while the live list holds at most this many ads; negative values are
     * raised to 0 on each load.
     */
    private int maxCount = 0;
    /**
     * Copied into the task's requestMode on each load; the value 2 also clears the list in
     * setMode.
     */
    private int mode = 0;

    private PicksAdLoader(String posId, Context context, int adn, int timeout, int maxCount) {
        this.positionId = posId;
        this.context = context;

        // 新建空的 ads list
        ads = new ArrayList<AdItem>();

        this.adn = adn;
        this.timeout = timeout;
        this.maxCount = maxCount;
    }

    /**
     * An adCount of 0 means defaultCacheSize is used when loading.
     */
    public PicksAdLoader(String posId, Context context, int adn, int timeout, int maxCount, int adCount) {
        this(posId, context, adn, timeout, maxCount);
        this.adCount = adCount;
    }

    /**
     * 设置广告位 id
     */
    @Override
    public void setPlacement(String posId) {
        positionId = posId;
    }

    /**
     * 设置广告请求模式, 模式2: 清空以前加载的广告列表
     */
    public void setMode(int mode) {
        this.mode = mode;

        // Both the stored show time for positionId and the cached list are reset, so the next load
        // starts from an empty list.
        if(mode == 2) { // 清空以前加载的广告列表
            AdShowReporter.getInstance().setLastShowTime(positionId, 0L);
            synchronized (ads) {
                ads.clear();
            }
        }
    }

    @Override
    public void loadAds() {
        LogUtil.e("PicksLoader", "loadAd posid:" + positionId);
        int size = 0;
        synchronized (ads) {
            // Expired ads are dropped first, so they do not count towards the maxCount check
            // below.
            removeExpired(ads);
            // 判断是否需要加载
            size = ads.size();
        }

        if (maxCount < 0) {
            maxCount = 0;
        }

        // Example: maxCount 2 with 3 live ads reports loaded at once without a request; with 2
        // live ads a new request goes out.
        if (size > maxCount) {
            notifyAdLoaded("cm");
            return;
        }

        // The default is written back into adCount, so later loads reuse it.
        if (adCount == 0) {
            adCount = defaultCacheSize;
        }
        AdPageRequestTask loader = new AdPageRequestTask(adCount, positionId, extras) {
            @Override
            public final void onLoaded(final AdResponseParser ads) {
                if (ads == null) {
                    notifyAdError("cm", 10009, "ads is null");

                } else {
                    List list = ads.getAdList();
                    if (list == null || list.isEmpty()) {
                        notifyAdError("cm", 10011, "ads is null");
                    } else {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<PicksNativeAd> tmpNativeAds = new ArrayList<PicksNativeAd>(); // 临时保存NativeAds
                                // If any entry is not an AdDetails, the loop stops and the whole
                                // batch is dropped, yet notifyAdLoaded still fires.
                                boolean completed = true;
                                for (Object obj : list) {
                                    if (obj instanceof AdDetails) {
                                        // cm 的广告
                                        AdDetails acbAd = (AdDetails) obj;
                                        if (TextUtils.isEmpty(sourceId)) {
                                            sourceId = positionId;
                                        }
                                        // Both branches build the same PicksNativeAd; only ads
                                        // whose app is not installed first take downloadProgress
                                        // from AdCacheManager for their download URL.
                                        if (acbAd.isAppInstalled()) {
                                            PicksNativeAd ad = new PicksNativeAd(acbAd, positionId, sourceId, context, nativeListener,
                                                    1);
                                            tmpNativeAds.add(ad);
                                        } else {
                                            acbAd.downloadProgress = AdCacheManager.getProgress(acbAd.getDownloadUrl());
                                            PicksNativeAd ad = new PicksNativeAd(acbAd, positionId, sourceId, context, nativeListener,
                                                    1);
                                            tmpNativeAds.add(ad);
                                        }
                                    } else {
                                        completed = false;
                                        break;
                                    }
                                }
                                if (completed) {
                                    // 保存广告信息
                                    synchronized (PicksAdLoader.this.ads) {
                                        PicksAdLoader.this.ads.addAll(tmpNativeAds);
                                    }
                                }
                                notifyAdLoaded("cm");
                            }
                        });
                    }
                }
                // Runs right after the work is queued, so it can run before the new ads reach the
                // list.
                super.onLoaded(ads);
            }

            @Override
            public final void onLoadError(AdResponseParser ads) {
                LogUtil.e("PicksLoader", "posid:" + positionId + " onLoadError :" + ads);
                notifyAdError("cm", 10009, "");
            }
        };
        // These settings must be in place before start launches the request.
        loader.timeout = timeout;
        loader.requestMode = mode;
        loader.adn = adn;
        loader.start(new Void[0]);
    }

    /**
     * Removes in place through the iterator, which avoids ConcurrentModificationException; each
     * caller holds the list lock while this runs.
     */
    private static void removeExpired(List<AdItem> ads) {
        if (ads == null || ads.size() == 0) {
            return;
        }
        for (Iterator<AdItem> iterator = ads.iterator(); iterator.hasNext();) {
            AdItem ad = iterator.next();
            if (ad.isExpired()) {
                iterator.remove();
            }
        }
    }

    @Override
    public List<AdItem> getAds(int count) {
        List<AdItem> ads = new ArrayList<AdItem>();
        synchronized (this.ads) {
            int min;
            removeExpired(this.ads);
            min = this.ads.size();
            // Takes ads from the front until count items are collected; a count of 0 or less still
            // yields one item when the list is non-empty, because the size check runs after the
            // add.
            for (int i = 0; i < min; i++) {
                AdItem item = this.ads.get(i);
                item.resetState();
                item.markClickTime();
                item.setPriority(getLimit()); 
                ads.add(item);
                if (ads.size() >= count) {
                    break;
                }
            }

            // Deep-link ads stay cached after being handed out; all others are removed, so each is
            // returned only once.
            for (AdItem ad : ads) {
                if (!ad.isDeepLink()) {
                    this.ads.remove(ad);
                }
            }
        }
        return ads;
    }

    @Override
    public boolean isAvailable() {
        // Returns true only when the first cached ad is a video ad; video ads further down the
        // list are not considered.
        synchronized (ads) {
            if (!ads.isEmpty()) {
                AdItem item = ads.get(0);
                if (item.isVideoAd()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<AdItem> getCachedAds(int count) {
        ArrayList<AdItem> temp = new ArrayList<>();
        synchronized (ads) {
            removeExpired(ads);
            int length = ads.size();
            for (int i = 0; i < length; i++) {
                AdItem item = ads.get(i);
                if (item.isVideoAd()) {
                    item.resetState();
                    item.markClickTime();
                    item.setPriority(getLimit());
                    temp.add(item);
                    if (temp.size() >= count) {
                        break;
                    }
                }
            }
            ads.removeAll(temp);
        }
        return temp;
    }
}
