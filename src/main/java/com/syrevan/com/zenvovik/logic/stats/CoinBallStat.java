package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Energy-ball coin widget events: action, game or home, ball index.
 */
public final class CoinBallStat extends BaseReport {

    private byte action;
    private byte source;
    private byte index;

    public CoinBallStat(byte action, byte source, byte index) {
        this.action = action;
        this.source = source;
        this.index = index;
    }

    @Override
    public String getTableName() {
        return "qugame_coin_ball";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("source=").append(source).append("&");
        buf.append("index=").append(index).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
