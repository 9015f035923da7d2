package com.syrevan.com.zenvovik.logic.report;

import app.sdk.infoc.base.BaseReport;

/**
 * Coin widget events: action, game or home, count.
 */
public final class ReportEvent extends BaseReport {

    private byte action;
    private byte source;
    private byte count;

    public ReportEvent(byte action, byte source, byte count) {
        this.action = action;
        this.source = source;
        this.count = count;
    }

    @Override
    public String getTableName() {
        return "qugame_cash_event";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("source=").append(source).append("&");
        buf.append("count=").append(count).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
