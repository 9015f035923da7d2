package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Withdraw button tapped: the balance in yuan (reported in the rate column) and the coins held.
 */
public final class WithdrawButtonClickStat extends BaseReport {

    private String rate;
    private int coins;

    public WithdrawButtonClickStat(String rate, int coins) {
        this.rate = rate;
        this.coins = coins;
    }

    @Override
    public String getTableName() {
        return "qugame_withdraw_click";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("rate=").append(rate).append("&");
        buf.append("coins=").append(coins).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
