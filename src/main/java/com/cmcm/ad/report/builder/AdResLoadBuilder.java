/*
 * Builds the payload for the event named by the user-agent prefix plus _adsdk_load_ad_res. It
 * seeds posid, ret_code, url, network_ad, infoc_ver and ctrl_ver, so each key is present even when
 * a setter is never called.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;

public final class AdResLoadBuilder extends BaseReport {
    public AdResLoadBuilder () {
        final String prefix = AdSdkCore.getInstance().getSettingsSource().getUserAgent();
        final String event = prefix + "_adsdk_load_ad_res";
        setEventName(event);

        setPosId("");
        setRetCode(0);
        setUrl("");

        putNetworkAdType();

        put("infoc_ver", (byte) 1);
        // The config name is non-empty, so this value comes from ConfigProxy.getInt(1).
        put("ctrl_ver", getNetworkType("ad_res_tab_ver"));
    }

    public final AdResLoadBuilder setPosId(final String value) {
        put("posid", value);
        return this;
    }

    public final AdResLoadBuilder setRetCode(final int value) {
        put("ret_code", value);
        return this;
    }

    public final AdResLoadBuilder setUrl(final String value) {
        // put skips nulls, so null is mapped to "" to overwrite any earlier url instead of keeping
        // it.
        put("url", value == null ? "" : value);
        return this;
    }

    public final AdResLoadBuilder finish() {
        putNetworkAdType();
        return this;
    }
}
