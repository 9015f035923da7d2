/*
 * Wraps the GDT native SDK behind BaseAdProvider. setPlacement splits the slot id on "_",
 * initialises a GdtNativeAd with the two parts and installs a listener. loadAds asks that SDK
 * object for gdtAdCount ads and arms a timeout task on a reused Timer. The listener stores new ads
 * in adList, skipping titles already cached, then notifies "gdtv". It records each outcome with
 * the remote load reporter under source byte 4: result 1 when ads arrive, 601 for an empty list,
 * and 600 with the SDK error code on failure.
 */
package com.cmcm.ad.data.dataProvider.adlogic;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.AdLoader;
import com.cmcm.ad.data.dataProvider.adlogic.baidu.AdLog;
import com.cmcm.ad.data.dataProvider.adlogic.model.GdtAd;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.utils.AdUtils;
import com.gdtsdk.callback.GdtAdData;
import com.gdtsdk.callback.GdtAdError;
import com.gdtsdk.callback.GdtAdListener;
import com.gdtsdk.loader.GdtNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Loader for the "gdtv" provider. setPlacement sets up the SDK object once. loadAds starts a load
 * unless cached ads remain. getAds hands cached ads out. Any access to adList must synchronize on
 * adList itself.
 */
public final class GdtLoader extends BaseAdProvider {
    // 广告列表, 线程安全
    List<AdItem> adList;

    long requestTime;
    String scene;
    private AdLoader gdtAd;
    private String slotId;
    private int sourceType = 0;
    private int adPosition = 0;

    public GdtLoader(String scene, int sourceType, int adPosition) {
        this.scene = scene;
        this.sourceType = sourceType;
        this.adPosition = adPosition;
        this.adList = new ArrayList<>();
    }

    @Override
    public final void setPlacement(String slotId) {
        // Only the first call does any work. Later calls keep the first slot id and SDK object
        // even if a different id is passed. slotId must not be null.
        if (this.gdtAd == null) {
            AdSdkCore.getInstance().getAppInfo().getContext();

            this.slotId = slotId;
            this.gdtAd = new AdLoader();
            this.gdtAd.refreshConfig();

            // 拆分ID
            String[] split = null;
            // The id needs exactly one "_". For example, "a_b" gives the two parts used below,
            // while "ab" or "a_b_c" skip the whole block, so no listener or GdtNativeAd is set up
            // here.
            if (slotId.contains("_")) {
                split = slotId.split("_");
            }
            if (split != null && split.length == 2) {
                // The listener captures these parts, and the second one becomes the extra of every
                // ad it stores.
                final String[] ids = split;
                AdLog.info("init gdt ad...");
                this.gdtAd.listener = new GdtAdListener() {
                    @Override
                    public final void onAdLoaded(List<GdtAdData> list) {
                        // The duration is measured from requestTime, which loadAds() sets just
                        // before each load.
                        long nowDuration = System.currentTimeMillis() - GdtLoader.this.requestTime;
                        // A null or empty list is not passed on as an error: it is reported with
                        // code 601 and still ends in notifyAdLoaded.
                        if (list == null || list.isEmpty()) {
                            if (!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(GdtLoader.this.slotId)) {
                                AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(scene,
                                                                                          GdtLoader.this.slotId,
                                                                                          (byte) 4,
                                                                                          (int) nowDuration,
                                                                                          601,
                                                                                          0);
                            }
                        } else {
                            // Ads whose title matches a cached ad are skipped. The loop holds the
                            // same lock that loadAds() and getAds() take, so they never see a
                            // half-built list.
                            synchronized (adList) {
                                for (GdtAdData gdtItem : list) {
                                    if (gdtItem != null) {
                                        boolean found = false;
                                        for (AdItem ad : adList) {
                                            // A new ad is dropped when any cached ad has the same
                                            // title, so this path never adds a second ad with a
                                            // title already in the cache.
                                            if (ad.getTitle().equals(gdtItem.title)) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            GdtAd ad = new GdtAd(gdtItem, scene, slotId);
                                            // Priority comes from getLimit() at the moment the ad
                                            // is stored, and getAds does not change it later.
                                            ad.setPriority(getLimit());
                                            ad.setExtra(ids[1]);
                                            adList.add(ad);
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(GdtLoader.this.slotId)) {
                                AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(scene,
                                                                                          GdtLoader.this.slotId,
                                                                                          (byte) 4,
                                                                                          (int) nowDuration,
                                                                                          1,
                                                                                          0);
                            }
                        }
                        notifyAdLoaded("gdtv");
                    }

                    @Override
                    public final void onAdFailed(GdtAdError error) {
                        // The caller hears about the error first. The failure report with code 600
                        // and the SDK error code follows.
                        notifyAdError("gdtv", error.code, error.message);

                        LogUtil.e("gdt_loader", "data  load fail :" + error.message);

                        long nowDuration = System.currentTimeMillis() - GdtLoader.this.requestTime;
                        if (!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(GdtLoader.this.slotId)) {
                            AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(scene,
                                                                                      GdtLoader.this.slotId,
                                                                                      (byte) 4,
                                                                                      (int) nowDuration,
                                                                                      600,
                                                                                      error.code);
                        }
                    }
                };
                // An exception here is only logged. The null checks below and in loadAds() handle
                // a nativeAd that was never assigned.
                try {
                    this.gdtAd.nativeAd = new GdtNativeAd();
                    this.gdtAd.nativeAd.setContext(this.gdtAd.context);
                    this.gdtAd.nativeAd.setListener(this.gdtAd.listener);
                    this.gdtAd.nativeAd.init(split[0], split[1]);
                } catch (Exception e) {
                    AdLog.error("msg:" + Log.getStackTraceString(e));
                }
                AdLog.info("set gdt browser type...3");
                if (this.gdtAd.nativeAd != null) {
                    this.gdtAd.nativeAd.setBrowserType();
                } else {
                    AdLog.info("setGDTBrowserType gdt ad obj = null");
                }
                if (!AdUtils.isSingleProcess()) {
                    AdLog.info("set gdt multiprocess...true");
                    if (this.gdtAd.nativeAd != null) {
                        this.gdtAd.nativeAd.setMultiProcess();
                    } else {
                        AdLog.info("setGDTMultiProcess gdt ad obj = null");
                    }
                }
            }
        }
    }

    @Override
    public final void loadAds() {
        int size;
        synchronized (adList) {
            removeExpired(adList);
            size = adList.size();
        }
        // Any single unexpired cached ad counts as a finished load, whatever gdtAdCount is set to.
        if (size > 0) {
            // already has ad
            notifyAdLoaded("gdtv");
            return;
        }

        // Nothing happens until setPlacement has created gdtAd.
        if (this.gdtAd != null) {
            requestTime = System.currentTimeMillis();
            int count = AdSdkCore.getInstance().getSettingsSource().getDefaults().gdtAdCount;
            AdLog.info("load gdt ad..." + count);
            if (this.gdtAd.nativeAd != null) {
                this.gdtAd.nativeAd.load(count);
                // One Timer is kept per AdLoader and reused. Every load schedules a new
                // LoadTimeoutTask after timeoutSeconds converted to milliseconds, so 5 seconds
                // becomes 5000.
                if (this.gdtAd.timer == null) {
                    this.gdtAd.timer = new Timer();
                }
                this.gdtAd.timer.schedule(new AdLoader.LoadTimeoutTask(this.gdtAd), this.gdtAd.timeoutSeconds * 1000);
                return;
            }
            // With no SDK object but a listener in place, the failure is raised through the
            // listener with GdtAdError(11). Callers then get notifyAdError and a 600 report, as
            // they would for an SDK failure.
            if (this.gdtAd.listener != null) {
                AdLog.info("load gdtad failed...");
                this.gdtAd.listener.onAdFailed(new GdtAdError(11));
            }
            AdLog.info("loadGdtAd gdt ad obj = null");
        }
    }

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
        // Takes up to count ads from the front and removes all of them from the cache. The check
        // follows each add, so a count of 0 or less still returns one ad when the cache is not
        // empty. Priority is left as it was set when the ad was stored.
        List<AdItem> res = new ArrayList<AdItem>();
        synchronized (this.adList) {
            removeExpired(this.adList);
            int size = this.adList.size();
            for (int i = 0; i < size; i++) {
                AdItem ad = this.adList.get(i);
                ad.resetState();
                ad.markClickTime();
                res.add(ad);
                if (res.size() >= count) {
                    break;
                }
            }
            this.adList.removeAll(res);
            return res;
        }
    }

    @Override
    public final List<AdItem> getCachedAds(int count) {
        // Always null, so callers must check the result before using it.
        return null;
    }

    @Override
    public final boolean isAvailable() {
        // This loader never reports itself available.
        return false;
    }
}
