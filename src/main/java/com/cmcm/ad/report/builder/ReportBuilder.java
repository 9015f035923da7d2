/*
 * Shared setters for the full-screen builders. Each writes one key and returns ReportBuilder, so a
 * chain loses the subclass type, and subclass setters such as setAdType need their own statement.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;

public class ReportBuilder extends BaseReport {
    public final ReportBuilder setAdSource(byte adSource) {
        put("ad_source", adSource);
        return this;
    }

    public final ReportBuilder setAction(byte action) {
        put("action", action);
        return this;
    }

    public final ReportBuilder setPosId(String posId) {
        put("posid", posId);
        return this;
    }

    public final ReportBuilder setVideoAdType(byte videoAdType) {
        put("video_ad_type", videoAdType);
        return this;
    }

    /**
     * ad_version is always the byte 1.
     */
    public final ReportBuilder setAdVersion() {
        put("ad_version", (byte) 1);
        return this;
    }

    public final ReportBuilder setErrCode(int errCode) {
        put("err_code", errCode);
        return this;
    }

    /**
     * Reads the current network type from NetworkUtil into network_ad, replacing any earlier
     * value.
     */
    protected final ReportBuilder putNetworkAdField()
    {
        put("network_ad", NetworkUtil.getNetworkType(AdSdkCore.getInstance().getAppInfo().getContext()));
        return this;
    }
}
