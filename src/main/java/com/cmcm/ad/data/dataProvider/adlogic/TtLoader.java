/*
 * Loads feed ads from the ByteDance ad SDK for the "tt" provider. setPlacement records the slot id
 * and fetches the shared TTAdManager that loadAds calls. loadAds skips the request when the cache
 * already holds at least ttAdCount ads; otherwise it sends one AdSlot, built on the first request.
 * The feed callback wraps each result in TtNativeAdAdapter, drops unusable and duplicate ads,
 * stores the rest as DelegatingNativeAd and notifies "tt". Outcomes are recorded under source byte
 * 5, with result 1 for success and 700 plus a code for errors.
 */
package com.cmcm.ad.data.dataProvider.adlogic;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.AdSdkProvider;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.model.DelegatingNativeAd;
import com.cmcm.ad.data.dataProvider.adlogic.model.TtNativeAdAdapter;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.BaseAdProvider;
import com.cmcm.ad.nativead.NativeAd;
import com.cmcm.ad.report.AdReporterManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loader for the "tt" provider. The ads list is the cache that loadAds() and getAds() lock.
 */
public class TtLoader extends BaseAdProvider {
    /**
     * This is static, so every setPlacement call with a non-empty slot id replaces it for all
     * instances.
     */
    private static TTAdManager ttSdk;
    private Context context;
    private String scene;
    private String slotId;
    private AdSlot ttAdParams;
    /**
     * Set at the start of each request. The callbacks subtract it from the current time to get
     * elapsedTime in milliseconds.
     */
    private long requestTime = 0;

    private int elapsedTime = 0;
    private List<AdItem> ads;

    public TtLoader(String scene, Context context) {
        this.context = context;
        this.scene = scene;
        this.ads = new ArrayList<>(15);
    }

    @Override
    public final void setPlacement(String slotId) {
        // An empty id changes nothing, so ttSdk stays unset unless some instance has been given a
        // non-empty id before loadAds runs.
        if (!TextUtils.isEmpty(slotId)) {
            this.slotId = slotId;
            ttSdk = AdSdkProvider.getAdSdkConfig();
        }
    }

    @Override
    public final void loadAds() {
        int ttCount;
        synchronized (ads) {
            removeExpired(ads);
            ttCount = ads.size();
        }

        int reqCount = AdSdkCore.getInstance().getSettingsSource().getDefaults().ttAdCount;
        // For example, with ttAdCount 3 and three unexpired cached ads, no request is sent and
        // "tt" is reported loaded at once; with two cached ads, a new request goes out.
        if (ttCount >= reqCount) {
            notifyAdLoaded("tt");
            return;
        }

        requestTime = System.currentTimeMillis();
        // The slot keeps the slot id and ttAdCount of the first request. Later changes to either
        // do not reach it, although the cache check above reads ttAdCount every time.
        if (ttAdParams == null) {
            // 不需要频繁的去设定参数
            ttAdParams = new AdSlot.Builder()
                    .setCodeId(slotId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(690, 388)
                    .setAdCount(reqCount)
                    .build();
        }

        ttSdk.createAdNative(context).loadFeedAd(ttAdParams, new TTAdNative.FeedAdListener() {
            @Override
            public final void onError(int code, String message) {
                notifyAdError("tt", code, message);
                // Native广告请求回调失败
                elapsedTime = (int) (System.currentTimeMillis() - requestTime);
                if (!TextUtils.isEmpty(slotId) && !TextUtils.isEmpty(scene)) {
                    AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(scene,
                                                                              slotId,
                                                                              (byte) 5,
                                                                              elapsedTime,
                                                                              700,
                                                                              code);
                }
            }

            @Override
            public final void onFeedAdLoad(List<TTFeedAd> ads) {
                List<NativeAd> adList;
                // A null result becomes an empty list, which falls through to the 10001 error
                // branch at the end.
                if (ads == null) {
                    adList = new ArrayList<>(1);
                } else {
                    adList = new ArrayList<>(ads.size());
                    for (TTFeedAd ad : ads) {
                        adList.add(new TtNativeAdAdapter(ad));
                    }
                    // 去掉描述为空或图片尺寸无效的广告
                    for (Iterator<NativeAd> iterator = adList.iterator(); iterator.hasNext(); ) {
                        NativeAd ad = iterator.next();
                        if (ad == null || TextUtils.isEmpty(ad.getDescription())
                                || ad.getImageWidth() == -1314
                                || ad.getImageHeight() == -1314) {
                            iterator.remove();
                        }
                    }
                }

                // For example, four ads where one has an empty description leave three to store.
                // If none are left, onError(10001) reports the failure with code 700.
                if (adList.size() > 0) {
                    elapsedTime = (int) (System.currentTimeMillis() - requestTime);
                    if (adList.size() <= 0) {
                        notifyAdError("tt", 701, "beans is null or empty");
                        if (!TextUtils.isEmpty(slotId) && !TextUtils.isEmpty(scene)) {
                            AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(scene,
                                                                                      slotId,
                                                                                      (byte) 5,
                                                                                      elapsedTime,
                                                                                      701,
                                                                                      0);
                        }
                        return;
                    }
                    synchronized (TtLoader.this.ads) {
                        for (NativeAd ad : adList) {
                            if (ad != null) {
                                boolean found = false;
                                String title = ad.getTitle();
                                for (AdItem tmpAd : TtLoader.this.ads) {
                                    // An empty title never counts as a match, so ads without a
                                    // title are never skipped as duplicates.
                                    if (!TextUtils.isEmpty(title) && title.equals(tmpAd.getTitle())) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found) {
                                    continue;
                                }
                                AdItem ad2 = new DelegatingNativeAd(scene, slotId, ad);
                                // Here the extra is the slot id itself, and priority comes from
                                // getLimit() when the ad is stored. getAds changes neither value.
                                ad2.setExtra(slotId);
                                ad2.setPriority(getLimit());

                                TtLoader.this.ads.add(ad2);
                            }
                        }
                        // The notification is sent while the cache lock is held, even when every
                        // ad was a duplicate and nothing was added.
                        notifyAdLoaded("tt");
                    }
                    // The success report uses the elapsedTime measured before the ads were stored.
                    if (!TextUtils.isEmpty(slotId) && !TextUtils.isEmpty(scene)) {
                        AdReporterManager.getInstance().getRemoteLoadReporter().recordClick(scene,
                                                                                  slotId,
                                                                                  (byte) 5,
                                                                                  elapsedTime,
                                                                                  1,
                                                                                  0);
                    }
                } else {
                    onError(10001, "ads is empty");
                }
            }
        });
    }

    @Override
    public final List<AdItem> getAds(int count) {
        // Takes up to count ads from the front and removes all of them from the cache. A count of
        // 0 or less still yields one ad when any are cached, and priority is not touched here.
        List<AdItem> res = new ArrayList<AdItem>();
        synchronized (ads) {
            removeExpired(ads);
            int size = ads.size();
            for (int i = 0; i < size; i++) {
                AdItem ad = ads.get(i);
                ad.resetState();
                ad.markClickTime();
                res.add(ad);
                if (res.size() >= count) {
                    break;
                }
            }
            ads.removeAll(res);
            return res;
        }
    }

    private static void removeExpired(List<AdItem> list) {
        if (list != null && list.size() != 0) {
            for (Iterator<AdItem> iter = list.iterator(); iter.hasNext(); ) {
                if (iter.next().isExpired()) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public final List<AdItem> getCachedAds(int count) {
        // Always null, so callers must check the result before using it.
        return null;
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

}
