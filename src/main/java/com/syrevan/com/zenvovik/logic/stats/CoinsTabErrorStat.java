package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Coins tab load errors: action (1 summary, 2 task list) and the error code.
 */
public final class CoinsTabErrorStat extends BaseReport {

    private byte action;
    private String code;

    public CoinsTabErrorStat(byte action, String code) {
        this.action = action;
        this.code = code;
    }

    @Override
    public String getTableName() {
        return "qugame_coins_tab_error";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("code=").append(code).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
