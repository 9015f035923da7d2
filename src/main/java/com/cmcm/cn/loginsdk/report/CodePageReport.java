/*
 * One row for the qugame_code_page table: toString joins action, code and the current Unix seconds
 * as key=value pairs, and the String constructor fixes action at 2.
 */
package com.cmcm.cn.loginsdk.report;

import app.sdk.infoc.base.BaseReport;

public final class CodePageReport extends BaseReport {
    byte action;
    String code;
    String page;

    public CodePageReport(byte action) {
        page = "qugame_code_page";
        this.action = action;
    }

    public CodePageReport(String code) {
        page = "qugame_code_page";
        this.action = (byte) 2;
        this.code = code;
    }

    @Override
    public final String toString() {
        // With the byte constructor, code stays null, so the row reads code=null.
        return ((("action=" + this.action) + "&code=" + this.code) + "&uptime=" + (System.currentTimeMillis() / 1000));
    }

    @Override
    public final String getTableName() {
        return this.page;
    }
}
