/*
 * Wraps a NativeAdData as an AdBase with source type 4, null-safe getters and a loadTime stamped
 * at construction. Unlike BaiduAd, expiry depends only on elapsed time: a configured minute count,
 * clamped to 0–120 with 30 as the fallback, measured from loadTime. Binding a view records an
 * impression and reports the show. Clicks reach the wrapped ad's handleClick through the click
 * handler callback.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.text.TextUtils;
import android.view.View;

import com.adsdk.nativead.NativeAdData;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.data.b.model.AdBase;
import com.cmcm.ad.engine.ad.state.AdContext;

/**
 * GdtAd model
 */
public final class GdtAd extends AdBase {
    NativeAdData gdtAd = null;

    public GdtAd(NativeAdData ad, String posId, String sourceId) {
        this.loadTime = System.currentTimeMillis();
        this.gdtAd = ad;
        this.adPosId = posId;
        this.adId = sourceId;

        adSourceType = 4;
        adIndex = 0;
    }

    @Override
    public final String getTitle() {
        return gdtAd == null ? "" : gdtAd.title;
    }

    @Override
    public final String getIconUrl() {
        return gdtAd == null ? "" : gdtAd.iconUrl;
    }

    @Override
    public final String getImageUrl() {
        return gdtAd == null ? "" : gdtAd.imageUrl;
    }

    @Override
    public final String getPackageName() {
        return gdtAd == null ? "" : gdtAd.packageName;
    }

    @Override
    public final int getPriority() {
        // App-type ads get priority 1; all other ads, and a missing ad, get 2.
        return gdtAd == null ? 2 : gdtAd.isAppType ? 1 : 2;
    }

    @Override
    public final boolean isExpired() {
        // Example: a config value of -5 becomes 30, so the ad expires once more than 1,800,000 ms
        // have passed; a value of 0 expires it after any elapsed millisecond.
        int time = ConfigProxy.getInt(30);
        if (time > 120 || time < 0) {
            time = 30;
        }
        return System.currentTimeMillis() - loadTime > time * 60 * 1000;
    }

    @Override
    public final void bindView(View view) {
        // adView is used right after this call, so the base binding must run first.
        super.bindView(view);
        setAdIndex(2);
        gdtAd.recordImpression(adView);
        // report show
        reportShow();
    }

    @Override
    protected final void fillClickHandler() {
        super.fillClickHandler();
        // The shared handler is turned off, and the callback hands the click to the wrapped ad
        // with the bound view.
        clickHandler.setEnabled(false);
        clickHandler.setCallback(new AdContext.Callback2() {

            @Override
            public void onCallback() {
                gdtAd.handleClick(adView);
            }
        });
    }

    @Override
    public String getCachedContent(boolean returnContentIfInvalid) {
        // A non-empty cached value wins; otherwise, with ad data present, the icon URL is cached
        // when returnContentIfInvalid is true, and null otherwise.
        if (!TextUtils.isEmpty(cachedContent)) {
            return cachedContent;
        }

        if (gdtAd == null) {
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
    protected final int getDefaultType() {
        return 0;
    }

    @Override
    protected final String getReportSourceId() {
        return "com.gdt.ad";
    }

    @Override
    protected final String getAdImageUrl() {
        return "";
    }

    @Override
    protected final int getAdWidth() {
        return 500;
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
}
