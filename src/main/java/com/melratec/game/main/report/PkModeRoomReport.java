/*
 * Formats a PK-mode room event from op, xy, x, y and ab, with no timestamp.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

/**
 * 统计PK模式房间相关操作
 */
public final class PkModeRoomReport extends BaseReport {

	/**
	 * 操作类型
	 */
	private byte op = 0;

	private byte xy = 0;

	private byte x = 0;

	private int y = 0;

	private String ab;

	/**
	 * Forces op to 4, and it is the only constructor that sets x and y.
	 */
	public PkModeRoomReport(byte xy, byte x, int y, String ab) {
		op = 4;
		this.xy = xy;
		this.x = x;
		this.y = y;
		this.ab = ab;
	}
	/**
	 * Leaves x and y at 0, so events built here always contain "&x=0&y=0".
	 */
	public PkModeRoomReport(byte op, byte xy, String ab) {
		this.op = op;
		this.xy = xy;
		this.ab = ab;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("op=");
		sb.append(op);
		sb.append("&xy=");
		sb.append(xy);
		sb.append("&x=");
		sb.append(x);
		sb.append("&y=");
		sb.append(y);
		sb.append("&ab=");
		sb.append(ab);
		return sb.toString();
	}

	@Override
	public final String getTableName() {
		return "qugame_pkmode_room";
	}
}
