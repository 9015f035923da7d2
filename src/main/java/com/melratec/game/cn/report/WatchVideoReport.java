/*
 * Watched-video event report with a public constructor and no static helper, so callers build one
 * and call send(), which submits with the flag true; the payload is the action plus epoch seconds.
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

/**
 * 已看视频上报
 */

public final class WatchVideoReport extends BaseReport {

    private String topic = "qugame_watchvideo_display";

    private byte action;

    public WatchVideoReport(byte action) {
        this.action = action;
    }

    @Override
    public void send(){
        submit(true);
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
