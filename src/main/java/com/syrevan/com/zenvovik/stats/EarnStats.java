package com.syrevan.com.zenvovik.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Earn-coin dialog shown, with the dialog's source id.
 */
public final class EarnStats extends BaseReport {

    private final int source;

    private EarnStats(int source) {
        this.source = source;
    }

    public static void reportDialog(int source) {
        new EarnStats(source).report();
    }

    @Override
    public String getTableName() {
        return "qugame_earn_dialog";
    }

    @Override
    public String toString() {
        return "source=" + source + "&uptime=" + System.currentTimeMillis() / 1000;
    }
}
