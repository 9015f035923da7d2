/*
 * Game-result event report: report() wraps a game id and an action byte in a new instance and
 * submits it under the topic from getTableName().
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

// 游戏结果上报(qugame)
public final class GameResultReport extends BaseReport {
    private String topic = "qugame_ad_gameresult";

    public String gameId;

    public byte action;

    private GameResultReport(String gameId, byte action) {
        this.gameId = gameId;
        this.action = action;
    }

    @Override
    public String getTableName() {
        return topic;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Fields come out in a fixed order, so game 12 with action 3 gives
        // game_id=12&action=3&uptime= followed by epoch seconds computed on each toString call.
        buf.append("game_id")
                .append("=").append(gameId)
                .append("&")
                .append("action")
                .append("=").append(action)
                .append("&")
                .append("uptime")
                .append("=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }

    public static void report(String gameId, byte action) {
        new GameResultReport(gameId, action).submit(true);
    }
}
