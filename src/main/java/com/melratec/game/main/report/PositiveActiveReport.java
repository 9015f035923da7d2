/*
 * Sends a process-active event whose text is fixed except for the uptime, which is captured when
 * the object is created.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

import com.melratec.game.infoc.Infoc;
import com.melratec.game.main.app.MelraTecApplication;

/**
 * 上报进程主动活跃
 */
public final class PositiveActiveReport extends BaseReport {

	/**
	 * 创建时的时间戳（秒）
	 */
    private final long startTime = System.currentTimeMillis() / 1000;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("action=1&op=1");
        sb.append("&uptime=");
        // Uses the creation time, so a report built early and sent later still carries the second
        // it was built.
        sb.append(startTime);
        return sb.toString();
    }

    @Override
    public final void report() {
		MelraTecApplication.getInstance().getApplicationContext();
        Infoc infoc = Infoc.getInstance();
        // With no Infoc instance the event is dropped, with no retry or error.
        if (infoc != null) {
            infoc.reportWithCallback("qugame_active_positive", toString(), true, null);
        }
    }

	@Override
	public final String getTableName() {
		return "qugame_active_positive";
	}
}
