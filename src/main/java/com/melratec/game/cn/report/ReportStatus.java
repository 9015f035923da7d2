/*
 * Contract for any source that can supply an integer report status.
 */
package com.melratec.game.cn.report;

public interface ReportStatus {
    public int getStatus();
}
