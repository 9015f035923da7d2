/*
 * Treasure-box display event report: report() submits a new instance holding one action byte, and
 * the payload pairs that action with the current time, so action 1 gives action=1&uptime= followed
 * by epoch seconds.
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

public final class TreasureBoxReport extends BaseReport {

    private String topic = "qugame_treasurebox_display";

    private byte action;

    private TreasureBoxReport(byte action) {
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

    public static void report(byte action) {
        new TreasureBoxReport(action).submit(true);
    }
    
    
}
