/*
 * Wraps a NativeAdData as an AdBase, reading its fields through null-safe getters and stamping
 * loadTime at construction. Expiry uses a cloud-configured minute count clamped to 0–120, with 30
 * as the fallback; below 30 it defers to the ad's own adAvailable flag. Binding a view records an
 * impression and reports the show. Clicks reach the wrapped ad's handleClick through the click
 * handler callback.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.text.TextUtils;
import android.view.View;

import com.adsdk.nativead.NativeAdData;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.data.b.model.AdBase;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdLogger;
import com.cmcm.ad.engine.ad.state.AdContext;

import java.util.List;

/**
 * BaiduAd model
 */
public final class BaiduAd extends AdBase {
    NativeAdData baiduAd = null;
    /**
     * The Baidu placement the ad was loaded for.
     */
    private String placementId;

    // 构造函数
    public BaiduAd(String posId, NativeAdData ad, String sourceId) {
        this.loadTime = System.currentTimeMillis();
        this.baiduAd = ad;
        adPosId = posId;
        adId = sourceId;

        // Source type 3 marks this ad's origin in the shared base fields; GdtAd sets 4.
        adSourceType = 3;
        adIndex = 0;

    }

    @Override
    public final String getTitle() {
        return baiduAd == null ? "" : baiduAd.title;
    }

    @Override
    public final String getIconUrl() {
        return baiduAd == null ? "" : baiduAd.iconUrl;
    }

    @Override
    public final String getImageUrl() {
        return baiduAd == null ? "" : baiduAd.imageUrl;
    }

    @Override
    public final String getPackageName() {
        return baiduAd == null ? "" : baiduAd.packageName;
    }

    @Override
    public final List<String> getTags() {
        return baiduAd == null ? null : baiduAd.imageList;
    }

    @Override
    protected final int getDefaultType() {
        List<String> tags = getTags();
        // Exactly three images select type 1; any other count, or null, selects 0.
        return tags != null && tags.size() == 3 ? 1 : 0;
    }

    @Override
    public final int getPriority() {
        // Download apps get priority 1; all other ads, and a missing ad, get 2.
        return baiduAd == null ? 2 : baiduAd.isDownloadApp ? 1 : 2;
    }

    @Override
    public final boolean isExpired() {
        // An ad without data never expires.
        if (baiduAd == null) {
            return false;
        }
        // Example: a config value of 150 falls back to 30; a value of 10 stays 10 and is then
        // decided by the availability flag below.
        int time = ConfigProxy.getInt(30);
        if (time > 120 || time < 0) {
            time = 30;
        }
        // 通过云控改变失效时间
        if (time < 30) {
            AdLogger.logError("{B}cloud baidu cache time is < 30, use baidu isAdAvailable");
            AdSdkCore.getInstance().getAppInfo().getContext();
            return !baiduAd.adAvailable;
        }

        // Example: with time 30, the ad expires once more than 1,800,000 ms have passed since
        // loadTime.
        boolean expired = System.currentTimeMillis() - loadTime > time * 60 * 1000;
        if (expired) {
            AdLogger.logError("{B}cloud baidu cache time is " + time + " now is Expired");
        } else {
            AdLogger.logError("{B}cloud baidu cache time is " + time + " now is not Expired");
        }
        return expired;
    }

    @Override
    protected final void fillClickHandler() {
        super.fillClickHandler();
        clickHandler.setEnabled(false);
        clickHandler.setCallback(new AdContext.Callback2() {

            @Override
            public void onCallback() {
                baiduAd.handleClick(adView);
            }
        });
    }

    @Override
    public final void bindView(View view) {
        // adView is used right after this call, so the base binding must run first.
        super.bindView(view);
        setAdIndex(2);
        baiduAd.recordImpression(adView);

        // report show
        reportShow();
    }

    @Override
    public String getCachedContent(boolean returnContentIfInvalid) {
        // A non-empty cached value wins; otherwise, with ad data present, the icon URL is cached
        // when returnContentIfInvalid is true, and null otherwise.
        if (!TextUtils.isEmpty(cachedContent)) {
            return cachedContent;
        }

        if (baiduAd == null) {
            return cachedContent;
        }
        cachedContent = returnContentIfInvalid ? getIconUrl() : null;
        return cachedContent;
    }

    @Override
    public final boolean isSelfRendered() {
        return false;
    }

    @Override
    protected final String getReportSourceId() {
        return "com.baidu.ad";
    }

    @Override
    protected final String getAdImageUrl() {
        return "";
    }

    @Override
    protected final int getAdWidth() {
        return 3004;
    }

    @Override
    protected final int getAdHeight() {
        return -1;
    }

    @Override
    protected final String getAdLink() {
        return null;
    }

    @Override
    public final int getImpressions() {
        return 1;
    }

    @Override
    public final int getInteractionType() {
        return 0;
    }

    /**
     * Only stored here; the getters shown in this class do not read it.
     */
    public final void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
