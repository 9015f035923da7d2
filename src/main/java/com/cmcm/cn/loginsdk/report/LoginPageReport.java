/*
 * One row for the qugame_login_page table, holding a source byte and an action byte; toString
 * joins them with the current Unix seconds into an action, source, uptime query string.
 */
package com.cmcm.cn.loginsdk.report;

import app.sdk.infoc.base.BaseReport;

public final class LoginPageReport extends BaseReport {
    private byte action;
    private byte source;

    public LoginPageReport(byte source, byte action) {
        this.action = action;
        this.source = source;
    }

    @Override
    public final String toString() {
        byte action = this.action;
        byte source = this.source;
        return ((("action=" + action) + "&source=" + source) + "&uptime=" + (System.currentTimeMillis() / 1000));
    }

    @Override
    public final String getTableName() {
        return "qugame_login_page";
    }
}
