/*
 * Builds the event named by the user-agent prefix plus _full_screen_view. It carries the
 * full_screen_load fields plus ad_click and ad_show, all zero or empty after the constructor, so
 * each key is always present.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;

public final class FullScreenViewBuilder extends ReportBuilder {
    public FullScreenViewBuilder() {
        String event = AdSdkCore.getInstance().getSettingsSource().getUserAgent() + "_full_screen_view";
        setEventName(event);

        setAdSource((byte) 0);
        setAction((byte) 0);
        setAdType((byte) 0);
        put("error_code", (byte) 0);
        setPosId("");
        setFbPos("");
        setVideoAdType((byte) 0);
        setAdVersion();
        setErrCode(0);
        putNetworkAdField();
        setAdClick((byte) 0);
        setAdShow((byte) 0);
    }

    public final FullScreenViewBuilder setAdType(byte value) {
        put("ad_type", value);
        return this;
    }

    public final FullScreenViewBuilder setFbPos(String value) {
        put("fbpos", value);
        return this;
    }

    /**
     * FullScreenViewReporter sets this only for action 3: 1 when the ad is not shown, 2 when it
     * is.
     */
    public final FullScreenViewBuilder setAdClick(byte value) {
        put("ad_click", value);
        return this;
    }

    /**
     * FullScreenViewReporter sets this only for action 2, with the same coding of 1 or 2.
     */
    public final FullScreenViewBuilder setAdShow(byte value) {
        put("ad_show", value);
        return this;
    }
}
