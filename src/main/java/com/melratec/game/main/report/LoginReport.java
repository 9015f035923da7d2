package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

/**
 * 统计登录页的相关操作: the action taken on the login page and the entry state it was opened with.
 */
public final class LoginReport extends BaseReport {

    /**
     * 行为类型
     */
    private byte action;

    /**
     * 登录页入口状态
     */
    private byte state;

    private final String eventName = "qugame_login";

    public LoginReport(byte action, byte state) {
        this.action = action;
        this.state = state;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("action=");
        sb.append(action);
        sb.append("&state=");
        sb.append(state);
        sb.append("&uptime=");
        sb.append(System.currentTimeMillis() / 1000);
        return sb.toString();
    }

    @Override
    public final String getTableName() {
        return eventName;
    }
}
