package com.syrevan.com.zenvovik.logic.stats;

import app.sdk.infoc.base.BaseReport;

/**
 * Earn-coin dialog events: action (1 shown, 7/8 new-user dialog, back, close, ad click, double, home) and source.
 */
public final class CoinAlertStat extends BaseReport {

    public static final byte ACTION_SHOW = 1;
    public static final byte ACTION_NEW_USER_SHOW = 7;
    public static final byte OP_8 = 8;
    public static final byte ACTION_BACK = 2;
    public static final byte ACTION_CLOSE = 3;
    public static final byte ACTION_AD_CLICK = 4;
    public static final byte ACTION_DOUBLE = 5;
    public static final byte ACTION_HOME = 6;
    public static final byte SOURCE_DEFAULT = 1;
    public static final byte SOURCE_TREASURE_BOX = 2;

    private byte action;
    private byte source;

    public CoinAlertStat(byte action, byte source) {
        this.action = action;
        this.source = source;
    }

    @Override
    public String getTableName() {
        return "qugame_coin_alert";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("action=").append(action).append("&");
        buf.append("source=").append(source).append("&");
        buf.append("uptime=").append(System.currentTimeMillis() / 1000);
        return buf.toString();
    }
}
