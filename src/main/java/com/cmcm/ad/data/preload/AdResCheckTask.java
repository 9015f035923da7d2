/*
 * Runs once on BackgroundThread for each non-null batch from the loader, passing every ad to
 * AdMainLogic.checkIsNeedToLoadAdRes along with the batch's mode byte. PicksNativeAd items whose
 * getImpressions() is 4 and whose info is still null first have the "html" field of their raw JSON
 * parsed by VastManager. Those ads are forwarded from the parse callback, which copies the
 * non-empty VAST fields onto the ad's details. An empty batch instead records a trace and fails
 * the oldest waiting fetch callback and preload listener.
 */
package com.cmcm.ad.data.preload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.config.AdConfigManager;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.data.error.ErrorResult;
import com.cmcm.ad.data.vast.AdInfo;
import com.cmcm.ad.data.vast.VastManager;
import com.cmcm.ad.data.vast.VastXmlParser;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.utils.PackageQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class AdResCheckTask implements Runnable {
    final AdMainLogic adsLogic;
    final List ads;
    /**
     * Mode byte of the request that produced the batch, passed unchanged to checkIsNeedToLoadAdRes
     * and the trace record.
     */
    final byte bid;

    AdResCheckTask(AdMainLogic adMainLogic, List list, byte b) {
        this.adsLogic = adMainLogic;
        this.ads = list;
        this.bid = b;
    }

    @Override
    public final void run() {
        AdMainLogic.logEvent("AdMainLogic", this.adsLogic.posId, "checkIsNeedToLoadAdRes", "start", null);
        // Set after every item whatever branch it takes, so it stays false only for an empty list.
        boolean processed = false;
        for (final AdItem adInfo : (List<AdItem>) this.ads) {
            AdConfigManager.getInstance().getProvider();
            if (adInfo instanceof PicksNativeAd) {
                final PicksNativeAd picksNativeAd = (PicksNativeAd) adInfo;
                // VAST ads carry their HTML in the raw data and are parsed before the resource check
                if (4 == picksNativeAd.getImpressions() && picksNativeAd.getInfo() == null) {
                    // Start of the timing logged when parsing finishes, covering JSON extraction
                    // and VAST parsing.
                    final long startTime = System.currentTimeMillis();
                    String html = null;
                    try {
                        String rawJson = picksNativeAd.adEntity.getRawJson();
                        // optString with a "" default makes a missing key empty; a parse exception
                        // leaves html null; both lead to direct forwarding below.
                        html = new JSONObject(rawJson).optString("html", "");
                    } catch (Exception e) {
                        // unparsable data is treated as no HTML
                    }
                    if (!TextUtils.isEmpty(html)) {
                        new VastManager(AdSdkCore.getInstance().getAppInfo().getContext());
                        // For these ads forwarding happens only when the listener fires, including
                        // when vastInfo is null, in which case the details stay unchanged.
                        VastManager.request(adInfo, html, new VastXmlParser.ParseListener() {
                            @Override
                            public final void onVastParsed(AdInfo vastInfo) {
                                PicksNativeAd nativeAd = picksNativeAd;
                                if (nativeAd.adEntity != null && vastInfo != null) {
                                    AdDetails details = nativeAd.adEntity;
                                    // The parsed object is stored in both fields of the details.
                                    details.adInfo = details.vastInfo = vastInfo;
                                    if (vastInfo != null) {
                                        // Each field is overwritten only when the VAST value is
                                        // non-empty or non-zero, so a blank VAST title keeps the
                                        // title already on the details.
                                        String title = details.vastInfo.getTitle();
                                        if (!TextUtils.isEmpty(title)) {
                                            details.title = title;
                                        }
                                        String description = details.vastInfo.getDescription();
                                        if (!TextUtils.isEmpty(description)) {
                                            details.description = description;
                                        }
                                        TextUtils.isEmpty(details.vastInfo.getImageUrl());
                                        String buttonText = details.vastInfo.getButtonText();
                                        if (!TextUtils.isEmpty(buttonText)) {
                                            details.buttonText = buttonText;
                                        }
                                        int actionType = details.vastInfo.getActionType();
                                        if (actionType != 0) {
                                            details.actionType = actionType;
                                        }
                                        String iconUrl = details.vastInfo.getIconUrl();
                                        if (!TextUtils.isEmpty(iconUrl)) {
                                            details.iconUrl = iconUrl;
                                        }
                                        double rating = details.vastInfo.getRating();
                                        if (rating != 0.0) {
                                            details.rating = rating;
                                        }
                                        // Records whether the advertised app is already installed
                                        if (actionType == 8) {
                                            // Installed packages are keyed by name so the ad's
                                            // package can be looked up once; with no Context the
                                            // installed flag is left as it was.
                                            Map<String, PackageInfo> installedPackages = new HashMap<>();
                                            Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                                            if (context != null) {
                                                PackageManager packageManager = context.getPackageManager();
                                                List<PackageInfo> packages = new PackageQuery(packageManager).getInstalledPackages(346);
                                                for (int index = 0; index < packages.size(); index++) {
                                                    PackageInfo packageInfo = packages.get(index);
                                                    installedPackages.put(packageInfo.packageName, packageInfo);
                                                }
                                                // installed becomes 1 when the package is present
                                                // and 0 otherwise.
                                                if (installedPackages.get(details.getPackageName()) != null) {
                                                    details.installed = 1;
                                                } else {
                                                    details.installed = 0;
                                                }
                                            }
                                        }
                                    }
                                }
                                LogUtil.i("splashAd", "AdLogic [loadAdRes] parseVastXML cost " + (System.currentTimeMillis() - startTime));
                                // Runs after the details are updated so the resource check sees
                                // the VAST values.
                                AdResCheckTask.this.adsLogic.checkIsNeedToLoadAdRes(AdResCheckTask.this.bid, adInfo);
                            }
                        });
                    } else {
                        this.adsLogic.checkIsNeedToLoadAdRes(this.bid, adInfo);
                    }
                } else {
                    this.adsLogic.checkIsNeedToLoadAdRes(this.bid, adInfo);
                }
            } else {
                this.adsLogic.checkIsNeedToLoadAdRes(this.bid, adInfo);
            }
            processed = true;
        }
        // Only the oldest listener of each kind is failed here; others stay queued until a later
        // result polls or clears them.
        if (!processed) {
            AdReporterManager.getInstance().getLoadTraceReporter().recordImpressionDetail(this.adsLogic.posId, this.bid, 10, 201, 0);
            AdLoadCallback fetchListener = this.adsLogic.pollFetchListener();
            if (fetchListener != null) {
                fetchListener.onError(new ErrorResult(3));
            }
            AdLoadListener preloadListener = this.adsLogic.pollPreloadListener();
            if (preloadListener != null) {
                preloadListener.onFailure(new ErrorResult(3));
            }
        }
    }
}
