/*
 * Formats a PK-mode match event from three public fields that callers set directly. With none set
 * it yields "op=0&xy=0&ab=null", and it never carries a timestamp.
 */
package com.melratec.game.main.report;

import app.sdk.infoc.base.BaseReport;

public final class PkModeMatchReport extends BaseReport {
	public byte op;
	public byte xy;
	public String ab;

	private final String eventName = "qugame_pkmode_match";

	@Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
		sb.append("op=");
		sb.append(op);
		sb.append("&xy=");
		sb.append(xy);
		sb.append("&ab=");
		sb.append(ab);
		return sb.toString();
	}
	@Override
	public final String getTableName() {
		return eventName;
	}
}
