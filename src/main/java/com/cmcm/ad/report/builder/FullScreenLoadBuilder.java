/*
 * Builds the event named by the user-agent prefix plus _full_screen_load on ReportBuilder's shared
 * setters, adding ad_type and fbpos. The constructor also fixes error_code at 0 and ad_version at
 * 1.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;

public final class FullScreenLoadBuilder extends ReportBuilder {
    public FullScreenLoadBuilder() {
        final String event = AdSdkCore.getInstance().getSettingsSource().getUserAgent() + "_full_screen_load";
        setEventName(event);

        setAdSource((byte) 0);
        setAction((byte) 0);
        setAdType((byte) 0);
        put("error_code", (byte) 0);
        setPosId("");
        setFbPos("");
        setVideoAdType((byte) 0);
        setErrCode(0);
        setAdVersion();
        putNetworkAdField();
    }

    /**
     * Returns this subclass type, but ReportBuilder setters return ReportBuilder, so callers
     * invoke this setter in its own statement.
     */
    public final FullScreenLoadBuilder setAdType(byte value) {
        put("ad_type", value);
        return this;
    }

    public final FullScreenLoadBuilder setFbPos(String value) {
        put("fbpos", value);
        return this;
    }

}
