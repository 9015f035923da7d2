/*
 * Returns the shared static value, which starts at 0 and any code can write, as the ReportStatus
 * status.
 */
package com.melratec.game.main.bridge;

import com.melratec.game.cn.report.ReportStatus;

public final class CounterProvider implements ReportStatus {
    public static int value = 0;

    @Override
    public int getStatus() {
        return value;
    }
}
