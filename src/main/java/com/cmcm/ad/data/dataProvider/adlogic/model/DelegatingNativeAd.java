/*
 * Wraps a NativeAd delegate as an AdBase. Each getter forwards to a delegate getter, and the
 * delegate getter it picks often has a different name from its own. Expiry is measured from the
 * loadTime stamped in the constructor. bindView registers the view with the delegate and installs
 * a NativeAdListener. Its onBindView reports a click, tells the host's operator listener and
 * records a show through the ShowReporter. Its onAdEvent reports a show only if none is marked
 * yet. The download listener installed on the delegate only logs.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.data.b.model.AdBase;
import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.ad.engine.ad.state.AdContext;
import com.cmcm.ad.engine.ad.view.AdOperatorListener;
import com.cmcm.ad.nativead.NativeAd;
import com.cmcm.ad.nativead.NativeAdListener;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.report2.ShowReporter;
import com.cmcm.ad.ui.view.base.AdBaseView;

public final class DelegatingNativeAd extends AdBase {
    /**
     * Source of every forwarded value. Only isExpired checks it for null.
     */
    private NativeAd delegate;

    /**
     * Stamps loadTime here, which starts the expiry window that isExpired checks. Every instance
     * gets index 0 and source type 5.
     */
    public DelegatingNativeAd(String posId, String adId, NativeAd nativeAdDelegate) {
        this.adPosId = posId;
        this.adId = adId;
        this.delegate = nativeAdDelegate;
        this.adIndex = 0;
        this.adSourceType = 5;
        this.loadTime = System.currentTimeMillis();
    }

    @Override
    protected void fillClickHandler() {
        super.fillClickHandler();
        clickHandler.setNeedReport(false);
        clickHandler.setCallback(new AdContext.Callback2() {
            @Override
            public void onCallback() {
            }
        });
    }

    /**
     * With TtNativeAdAdapter as delegate, getId gives the TT title, getIconUrl the first valid
     * image URL, getImageUrl the icon URL and getPackageName the TT description.
     */
    @Override
    public String getId() {
        return delegate.getTitle();
    }

    @Override
    public String getIconUrl() {
        return delegate.getDescription();
    }

    @Override
    public String getImageUrl() {
        return delegate.getIconUrl();
    }

    @Override
    public String getPackageName() {
        return delegate.getImageUrl();
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isExpired() {
        if (delegate == null) {
            return true;
        }

        // The configured minutes are clamped, so a value above 30 or below 0 becomes 30.
        int pesistTime = ConfigProxy.getInt(30);
        if (pesistTime > 30 || pesistTime < 0) {
            pesistTime = 30;
        }

        // The comparison is >=, so an ad exactly at the limit counts as expired. For example, 30
        // minutes gives 30*60*1000 = 1,800,000 ms.
        if (System.currentTimeMillis() - loadTime >= (pesistTime * 60 * 1000)) {
            // 过期返回true
            return true;
        }

        return false;
    }

    @Override
    protected int getDefaultType() {
        return delegate.getImageWidth();
    }

    @Override
    public int getPriority() {
        return delegate.getImageHeight();
    }

    @Override
    protected String getReportSourceId() {
        return delegate.getAdChoicesUrl();
    }

    @Override
    protected String getAdImageUrl() {
        return delegate.getCallToAction();
    }

    @Override
    protected String getAdLink() {
        return delegate.getAdvertiser();
    }

    @Override
    public int getImpressions() {
        return 1;
    }

    @Override
    public int getClicks() {
        return 0;
    }

    @Override
    protected int getAdWidth() {
        return 8009;
    }

    @Override
    protected int getAdHeight() {
        return -1;
    }

    @Override
    public String toString() {
        String prefix;
        if (getDefaultType() == 2) {
            prefix = "SmallCard";
        } else if (getDefaultType() == 0) {
            prefix = "BigCard";

        } else {
            prefix = "NotSupportCard";
        }

        return prefix + ":::" + getIconUrl();
    }

    @Override
    public void bindView(final View adView) {
        super.bindView(adView);

        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onBindView(final View view, final NativeAd ad) {
                // A callback missing its view or its ad does nothing, so no click or show is
                // reported for it.
                if (view == null || ad == null) {
                    return;
                }

                // A view click from the delegate is reported as a click before the operator
                // listener and the show recording run.
                reportClick();

                // Only an AdBaseView host carries an operator listener, which is told about
                // operation 0 with this ad.
                if (null != adView && adView instanceof AdBaseView) {
                    AdOperatorListener listener = ((AdBaseView) adView).getAdOperatorListener();
                    if (null != listener) {
                        listener.onOperate(0, DelegatingNativeAd.this);
                    }
                }

                final AdItem item = DelegatingNativeAd.this;
                ShowReporter showReporter = AdReporterManager.getInstance().getAdReporter();
                if (showReporter != null) {
                    // The style is fixed at 4. showType is 2 when the icon URL ends in "gif" and 1
                    // otherwise, including for an empty URL.
                    int adStyle = 4;
                    AdItem adItem = null;
                    if (item instanceof AdItem) {
                        adItem = item;
                    }
                    final String posId = item.getPosId();
                    final int adType = item.getAdType();
                    String iconUrl = item.getIconUrl();
                    int showType;
                    int cacheState;
                    if (!TextUtils.isEmpty(iconUrl) && iconUrl.endsWith("gif")) {
                        showType = 2;
                    } else {
                        showType = 1;
                    }

                    // The report state is read before markReportFailed is called, so recordShow
                    // receives the value from before that call.
                    if (adItem != null) {
                        cacheState = adItem.getReportState();
                        adItem.markReportFailed();
                    } else {
                        cacheState = 0;
                    }
                    showReporter.recordShow(posId, adType, showType, adStyle, item,
                            cacheState);

                }

            }

            @Override
            public void onAdEvent(final NativeAd ad) {
                if (ad == null) {
                    return;
                }

                // The hasReported(false) guard stops this path from reporting a show that is
                // already marked as reported.
                if (!hasReported(false)) {
                    reportShow();
                }
            }
        };
        // The delegate routes its own interaction callbacks to this listener. TtNativeAdAdapter
        // ignores views that are not ViewGroups.
        delegate.registerView(adView, listener);

        // Download callbacks only log under the tag TT_AD and change no state.
        delegate.bindTTNativeAd(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SdkLog.logError("TT_AD", "onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                SdkLog.logError("TT_AD", "onDownloadActive");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                SdkLog.logError("TT_AD", "onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                SdkLog.logError("TT_AD", "onDownloadFailed");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                SdkLog.logError("TT_AD", "onDownloadFinished");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                SdkLog.logError("TT_AD", "onInstalled");
            }
        });
    }
}
