package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Game result page events.
 */
public final class GameResultStat extends BaseReport {

    private byte type;
    private String gameId;
    private byte action;

    public GameResultStat(byte type, String gameId, byte action) {
        this.type = type;
        this.gameId = gameId;
        this.action = action;
    }

    public static void report(byte type, String gameId, byte action) {
        new GameResultStat(type, gameId, action).report();
    }

    @Override
    public String getTableName() {
        return "qugame_game_result";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("type=").append(type).append("&");
        buf.append("gameId=").append(gameId).append("&");
        buf.append("action=").append(action).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
