package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Withdraw page events: an action, or the coins shown on entry.
 */
public final class WithdrawPageStat extends BaseReport {

    private byte action;
    private int coins;

    public WithdrawPageStat(byte action) {
        this.action = action;
    }

    public WithdrawPageStat(int coins) {
        this.coins = coins;
    }

    @Override
    public String getTableName() {
        return "qugame_withdraw_page";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("coins=").append(coins).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
