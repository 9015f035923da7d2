/*
 * Builds the event named by the user-agent prefix plus _adsdk_load_remote_ad for remote ad loads.
 * It carries platform, ret and error codes, three durations, url and request type. The constructor
 * gives every key a default, setters overwrite them, and finish() refreshes network_ad just before
 * send.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.utils.DeviceInfo;

/**
 * 远程广告加载上报
 */

public final class RemoteLoadBuilder extends BaseReport {
    final static byte INFO_VERSION = 2;

    /**
     * Mirrors the last value passed to setRetCode, so callers can read it back after filling the
     * builder.
     */
    public int detailCode = 0;

    public RemoteLoadBuilder() {
        final String prefix = AdSdkCore.getInstance().getSettingsSource().getUserAgent();
        DeviceInfo.isConfigFlagTwo();
        final String event = prefix + "_adsdk_load_remote_ad";
        setEventName(event);
        putNetworkAdType();
        setPosId("");
        setPlatform((byte) 0);
        setPlatformId("");
        setRetCode(0);
        setDetailErrCode(0);
        setHttpTime(0);
        setDbTime(0);
        setCostTime(0);
        put("infoc_ver", INFO_VERSION);
        put("extra", "");
        setUrl("");
        // req_type defaults to 3.
        setReqType((byte) 3);
        // The name is non-empty, so ctrl_ver comes from ConfigProxy.getInt(1).
        put("ctrl_ver", getNetworkType("ad_remote_load_ver"));
    }

    public final RemoteLoadBuilder setPosId(final String value) {
        put("posid", value);
        return this;
    }

    public final RemoteLoadBuilder setPlatformId(final String value) {
        put("platform_id", value);
        return this;
    }

    public final RemoteLoadBuilder setPlatform(final byte value) {
        put("platform", value);
        return this;
    }

    public final RemoteLoadBuilder setRetCode(final int value) {
        detailCode = value;
        put("ret_code", value);
        return this;
    }

    public final RemoteLoadBuilder setDetailErrCode(final int value) {
        put("detail_err_code", value);
        return this;
    }

    public final RemoteLoadBuilder setCostTime(final int value) {
        int time = value;

        // Negative durations are sent as 0: -5 becomes 0, while 1200 stays 1200. setDbTime and
        // setHttpTime apply the same rule.
        if (time < 0 || time > Integer.MAX_VALUE) {
            time = 0;
        }
        put("cost_time", time);
        return this;
    }

    public final RemoteLoadBuilder setDbTime(final int value) {
        int time = value;
        if (time < 0 || time > Integer.MAX_VALUE) {
            time = 0;
        }
        put("db_time", time);
        return this;
    }

    public final RemoteLoadBuilder setHttpTime(final int value) {
        int time = value;
        if (time < 0 || time > Integer.MAX_VALUE) {
            time = 0;
        }
        put("http_time", time);
        return this;
    }

    public final RemoteLoadBuilder setUrl(final String value) {
        // null becomes "", because put would otherwise skip the key and keep the old url.
        put("url", value == null ? "" : value);
        return this;
    }

    public final RemoteLoadBuilder setReqType(final byte value) {
        put("req_type", value);
        return this;
    }

    /**
     * Called as the last chained step so that network_ad reflects the network at send time.
     */
    public final RemoteLoadBuilder finish() {
        putNetworkAdType();
        return this;
    }
}
