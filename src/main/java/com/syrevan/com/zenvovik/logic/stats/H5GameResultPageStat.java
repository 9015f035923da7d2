package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * H5 game result page shown.
 */
public final class H5GameResultPageStat extends BaseReport {


    public H5GameResultPageStat() {
    }

    @Override
    public String getTableName() {
        return "qugame_h5game_result";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
