/*
 * Static holder for a ReportStatus set by outside code; getInstance only prints a stack trace when
 * none is set and still returns null, and getStatus delegates to the stored instance.
 */
package com.melratec.game.cn.report;

public final class ReportStatusHolder implements ReportStatus{
    public static ReportStatus instance;

    public static ReportStatus getInstance() {
        if (instance == null) {
            try {
                throw new Exception("trans modul library not init!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public int getStatus() {
        return instance.getStatus();
    }

}
