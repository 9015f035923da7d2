/*
 * Formats a game-time event with op fixed at 1. It adds the caller's position and duration text,
 * the current CounterProvider.value and the upload time in seconds.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

import com.melratec.game.main.bridge.CounterProvider;

/**
 * 统计游戏时长
 */
public final class GameTimeReport extends BaseReport {

    private String position;
    private String gameTime; // 游戏时长

    private final String eventName = "qugame_game_time";

    public GameTimeReport(String position, String gameTime) {
        this.position = position;
        this.gameTime = gameTime;
    }

    @Override
    public final String toString() {
        // Every value is read when this runs, not at construction, so CounterProvider.value and
        // uptime reflect the call time and two calls can differ.
        StringBuilder sb = new StringBuilder();
        sb.append("op=");
        sb.append(1);
        sb.append("&xy=");
        sb.append(position);
        sb.append("&gametime=");
        sb.append(gameTime);
        sb.append("&groupname=");
        sb.append(CounterProvider.value);
        sb.append("&uptime=");
        sb.append(System.currentTimeMillis() / 1000);
        return sb.toString();
    }
	@Override
	public final String getTableName() {
		return eventName;
	}
}
