/*
 * Ad-need event report: report() builds one instance and submits it with the flag true, and the
 * base class takes the topic from getTableName() and the payload from toString().
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

//客户端广告需求上报(qugame)
public final class AdNeedReport extends BaseReport {
    private String topic = "qugame_ad_need";

    public String gameId;

    public byte task;

    public byte adType;

    private AdNeedReport(String gameId, byte task, byte adType) {
        this.gameId = gameId;
        this.task = task;
        this.adType = adType;
    }

    @Override
    public String getTableName() {
        return topic;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The payload is a query-style string, so game 7, task 1 and ad type 2 give
        // game_id=7&task=1&ad_type=2&uptime= followed by the current epoch seconds.
        buf.append("game_id")
                .append("=").append(gameId)
                .append("&")
                .append("task")
                .append("=").append(task)
                .append("&")
                .append("ad_type")
                .append("=").append(adType)
                .append("&")
                .append("uptime")
                .append("=").append(System.currentTimeMillis() / 1000);

        return buf.toString();
    }

    public static void report(String gameId, byte task, byte adType) {
        new AdNeedReport(gameId, task, adType).submit(true);
    }
}
