/*
 * Builds the show event named by the user-agent prefix plus _adsdk_view. It starts from a full set
 * of zero or empty defaults, and the setters overwrite these key by key. The JSONObject keeps one
 * value per key, so when a setter is called twice only the last value is sent.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.utils.DeviceInfo;

public final class AdViewBuilder extends BaseReport {

    public AdViewBuilder() {
        final String prefix = AdSdkCore.getInstance().getSettingsSource().getUserAgent();
        DeviceInfo.isConfigFlagTwo();
        final String event = prefix + "_adsdk_view";
        setEventName(event);
        markReported();
        setPosId("");
        setAdType(0);
        setAdDetail(0);
        setAction(0);
        // infoc_ver is fixed at 9 for this event and has no setter.
        put("infoc_ver", 9);
        int state = NetworkUtil.getNetworkType(AdSdkCore.getInstance().getAppInfo().getContext());
        putNetworkAdType();

        setAdSource(0);
        setAdRepeatShow(0);
        setAdDisplayed(0);
        setResType(0);
        setFuncId("");
        // ad_click is stored as a byte, so a wider int cast by the caller wraps: 300 becomes 44.
        setAdClick((byte) 0);
    }

    public final AdViewBuilder setAdClick(byte value) {
        put("ad_click", value);
        return this;
    }

    public final AdViewBuilder setAdType(final int value) {
        put("adtype", value);
        return this;
    }

    public final AdViewBuilder setAdDetail(final int value) {
        put("addetail", value);
        return this;
    }

    public final AdViewBuilder setFuncId(final String value) {
        // A null funcId is skipped by put, so the previous value stays; that is "" right after
        // construction.
        put("funcid", value);
        return this;
    }

    public final AdViewBuilder setAction(final int value) {
        put("action", value);
        return this;
    }

    public final AdViewBuilder setPosId(final String value) {
        // The null rule is the same: null leaves posid as it was.
        put("posid", value);
        return this;
    }

    public final AdViewBuilder setAdSource(final int value) {
        put("ad_source", value);
        return this;
    }

    public final AdViewBuilder setAdRepeatShow(final int value) {
        put("ad_repeat_show", value);
        return this;
    }

    public final AdViewBuilder setAdDisplayed(final int value) {
        put("ad_displayed", value);
        return this;
    }

    public final AdViewBuilder setResType(final int value) {
        put("res_type", value);
        return this;
    }
}
