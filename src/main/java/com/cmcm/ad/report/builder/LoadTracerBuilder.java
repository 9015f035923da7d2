/*
 * Builds the event named by the user-agent prefix plus _adsdk_load_tracer. It carries src, posid,
 * loaded_count, the status and detail codes, network_ad and version fields, each defaulted in the
 * constructor and overwritten by the chained setters.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.utils.DeviceInfo;

public final class LoadTracerBuilder extends BaseReport {
    /**
     * Sent as infoc_ver.
     */
    final static byte INFO_VERSION = 2;

    public LoadTracerBuilder() {
        final String prefix = AdSdkCore.getInstance().getSettingsSource().getUserAgent();
        DeviceInfo.isConfigFlagTwo();
        final String event = prefix + "_adsdk_load_tracer";
        setEventName(event);
        // src defaults to 1 rather than 0.
        setSource((byte) 1);
        setPosId("");
        setLoadedCount(0);
        setStatusCode(0);
        setDetailErrCode(0);
        put("extra", "");
        putNetworkAdType();
        put("infoc_ver", INFO_VERSION);
        // The key is "ctrl_ve". The name is non-empty, so the value comes from
        // ConfigProxy.getInt(1).
        put("ctrl_ve", getNetworkType("ad_main_load_ver"));
    }

    public final LoadTracerBuilder setSource(final byte value) {
        put("src", value);
        return this;
    }

    public final LoadTracerBuilder setPosId(final String value) {
        put("posid", value);
        return this;
    }

    public final LoadTracerBuilder setLoadedCount(final int value) {
        put("loaded_count", value);
        return this;
    }

    public final LoadTracerBuilder setStatusCode(final int value) {
        put("status_code", value);
        return this;
    }

    public final LoadTracerBuilder setDetailErrCode(final int value) {
        put("detail_err_code", value);
        return this;
    }

    /**
     * Re-puts network_ad, replacing the value read in the constructor with the current network
     * type.
     */
    public final LoadTracerBuilder finish() {
        putNetworkAdType();
        return this;
    }
}
