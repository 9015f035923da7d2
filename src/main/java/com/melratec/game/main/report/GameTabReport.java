/*
 * Formats a game-tab event as a query-style string of action, position and source, all given at
 * construction, plus the upload time in seconds.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

/**
 * 统计游戏页签的相关操作
 */
public final class GameTabReport extends BaseReport {

    /**
     *  行为类型
     */
    private byte action;

    /**
     * 具体内容位置
     */
    private String position;

    /**
     * 入口来源
     */
	private byte source;

    private final String eventName = "qugame_game_tab";

    public GameTabReport(byte action, String position, byte source) {
        this.action = action;
        this.position = position;
        this.source = source;
    }

    @Override
    public final String toString() {
        // A byte prints as a signed decimal and a null position prints as "null". For example,
        // action 2, position "a" and source 1 at 12345678 ms give
        // "action=2&xy=a&source=1&uptime=12345".
        StringBuilder sb = new StringBuilder();
        sb.append("action=");
        sb.append(action);
        sb.append("&xy=");
        sb.append(position);
        sb.append("&source=");
        sb.append(source);
        sb.append("&uptime=");
        sb.append(System.currentTimeMillis() / 1000);
        return sb.toString();
    }

	@Override
	public final String getTableName() {
		return eventName;
	}
}
