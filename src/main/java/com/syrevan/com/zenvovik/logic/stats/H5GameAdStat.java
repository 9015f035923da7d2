package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Ads shown around the H5 knife game.
 */
public final class H5GameAdStat extends BaseReport {

    private byte action;

    public H5GameAdStat(byte action) {
        this.action = action;
    }

    @Override
    public String getTableName() {
        return "qugame_h5game_ad";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
