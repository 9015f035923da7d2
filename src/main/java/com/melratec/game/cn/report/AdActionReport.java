package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

/**
 * An action on the ad of the earn-coin dialog (shown, clicked, closed ...), sent as its code.
 */
public final class AdActionReport extends BaseReport {

    private String topic = "qugame_ad_action";

    private byte action;

    public AdActionReport(byte action) {
        this.action = action;
    }

    @Override
    public String getTableName() {
        return topic;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("action").append("=").append(action).append("&")
                .append("uptime").append("=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
