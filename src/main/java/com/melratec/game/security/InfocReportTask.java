package com.melratec.game.security;

import com.alterel.security.util.SameDayChecker;
import com.melratec.game.main.report.PositiveActiveReport;
import com.melratec.game.main.sp.GlobalPref;

/**
 * Run on the stats thread when a page of the app opens: sends the day's positive-active row (the
 * user opened the app) once a day, and the service-active row when it is due.
 */
public final class InfocReportTask implements Runnable {

    static final String KEY_LAST_POSITIVE = "last_positive_report_time";

    @Override
    public void run() {
        GlobalPref pref = GlobalPref.getInstance(0);
        long now = System.currentTimeMillis();
        if (!SameDayChecker.isSameDay(now, pref.getLong(KEY_LAST_POSITIVE))) {
            pref.putLong(KEY_LAST_POSITIVE, now);
            new PositiveActiveReport().report();
        }
        ActiveReporter.reportActiveOncePerDay();
    }
}
