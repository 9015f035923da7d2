package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Gift box dialog events: action 1 shown, 2 tap, 3 claim/home, 4 cancel.
 */
public final class CoinBoxStat extends BaseReport {

    private byte action;
    private byte source;

    public CoinBoxStat(byte action, byte source) {
        this.action = action;
        this.source = source;
    }

    @Override
    public String getTableName() {
        return "qugame_coin_box";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("source=").append(source).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
