/*
 * Builds and sends a coins-details event whose text holds only the action byte, as "action=<n>",
 * with no timestamp.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

import com.melratec.game.infoc.Infoc;
import com.melratec.game.main.app.MelraTecApplication;

/**
 * 统计金币详情页的相关操作。
 */
public final class CoinsDetailsReport extends BaseReport {

	/**
	 * Not final, and both getTableName and report read it, so changing it changes the table name
	 * and the sent event name together.
	 */
	String eventName = "qugame_details_show_coins";

	@Override
    public final String getTableName() {
		return eventName;
    }

	private byte action;

	public CoinsDetailsReport(byte action) {
		this.action = action;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("action=");
		sb.append(action);
		return sb.toString();
	}

	@Override
	public final void report() {
		MelraTecApplication.getInstance().getApplicationContext();
		Infoc infoc = Infoc.getInstance();
		if (infoc != null) {
			infoc.reportWithCallback(eventName, toString(), true, null);
		}
	}
}
