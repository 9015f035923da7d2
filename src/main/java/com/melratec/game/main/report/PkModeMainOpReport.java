/*
 * Formats a PK-mode main-screen event with op fixed at 1 by the constructor, plus the caller's xy
 * byte, the ab text and the upload time in seconds.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

/**
 * 统计PK模式主界面的操作
 */
public final class PkModeMainOpReport extends BaseReport {

	private byte op;
	private byte xy;
	private String ab;

	public PkModeMainOpReport(byte xy, String ab) {
		op = 1;
		this.xy = xy;
		this.ab = ab;
	}

	@Override
	public final String toString() {
		// For example, xy 3 and ab "b" give "op=1&xy=3&ab=b&uptime=…".
		StringBuilder sb = new StringBuilder();
		sb.append("op=");
		sb.append(op);
		sb.append("&xy=");
		sb.append(xy);
		sb.append("&ab=");
		sb.append(ab);
		sb.append("&uptime=");
		sb.append(System.currentTimeMillis() / 1000);
		return sb.toString();
	}

	@Override
	public final String getTableName() {
		return "qugame_pkmode_mainop";
	}
}
