package com.syrevan.com.zenvovik.logic.report;

import app.sdk.infoc.base.BaseReport;

/**
 * Tab click events.
 */
public final class EventReport extends BaseReport {

    private byte action;
    private byte source;
    private byte type;

    public EventReport(byte action, byte source, byte type) {
        this.action = action;
        this.source = source;
        this.type = type;
    }

    @Override
    public String getTableName() {
        return "qugame_tab_event";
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
