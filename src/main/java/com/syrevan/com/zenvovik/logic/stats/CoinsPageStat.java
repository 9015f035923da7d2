package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Coins tab events: action, page source and task type.
 */
public final class CoinsPageStat extends BaseReport {

    private byte action;
    private byte source;
    private byte type;

    public CoinsPageStat(byte action, byte source, byte type) {
        this.action = action;
        this.source = source;
        this.type = type;
    }

    @Override
    public String getTableName() {
        return "qugame_coins_page";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("source=").append(source).append("&");
        buf.append("type=").append(type).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
