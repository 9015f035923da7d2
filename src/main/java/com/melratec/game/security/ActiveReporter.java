package com.melratec.game.security;

import com.alterel.security.util.SameDayChecker;
import com.melratec.game.main.report.InstallChannelReport;
import com.melratec.game.main.report.ServiceActiveReport;
import com.melratec.game.main.sp.GlobalPref;

/**
 * The app's "active" stats: at most one service-active row a day (again at once after a version
 * upgrade), and the install-channel row of a new install.
 */
public final class ActiveReporter {

    static final String KEY_LAST_ACTIVE = "last_active_report_time";
    static final String KEY_FORCE_UPGRADE = "force_report_active_version_upgrade";

    private ActiveReporter() {
    }

    public static void reportActiveOncePerDay() {
        GlobalPref pref = GlobalPref.getInstance(0);
        long now = System.currentTimeMillis();
        boolean force = pref.getBoolean(KEY_FORCE_UPGRADE, false);
        if (!force && SameDayChecker.isSameDay(now, pref.getLong(KEY_LAST_ACTIVE))) {
            return;
        }
        pref.putLong(KEY_LAST_ACTIVE, now);
        pref.setForceReportActiveUpgrade(false);
        new ServiceActiveReport((byte) 1).report();
    }

    /**
     * Reports the install channels once per install; InstallChannelReport keeps that state.
     */
    public static void reportInstallInfo() {
        new InstallChannelReport().report();
    }
}
