/*
 * Wheel ad display event report, submitted with the flag true through the static report() method.
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

//转盘广告展示上报
public final class WheelAdDisplayReport extends BaseReport {
    private String topic = "qugame_wheel_ad_display";

    public byte action;

    private WheelAdDisplayReport(byte action) {
        this.action = action;
    }

    @Override
    public String getTableName() {
        return topic;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The payload is only the action, so action 4 gives action=4 with no uptime field.
        buf.append("action")
                .append("=").append(action);
        
        return buf.toString();
    }

    public static void report(byte action) {
        new WheelAdDisplayReport(action).submit(true);
    }
}
