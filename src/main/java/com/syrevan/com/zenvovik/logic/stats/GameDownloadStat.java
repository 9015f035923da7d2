package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Game list download events: action, message and a value (such as elapsed ms).
 */
public final class GameDownloadStat extends BaseReport {

    private byte action;
    private String message;
    private String value;

    public GameDownloadStat(byte action, String message, String value) {
        this.action = action;
        this.message = message;
        this.value = value;
    }

    @Override
    public String getTableName() {
        return "qugame_game_download";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("message=").append(message).append("&");
        buf.append("value=").append(value).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
