package com.melratec.game;

import com.melratec.game.crash.report.CrashReporter;
import com.melratec.game.crash.report.CrashReporter$1;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.SharedPrefs;

import d.a.d.e_2;

/**
 * Work step of the chain started in MainActivity.onCreate.
 */
final class MainActivity$3
        implements e_2
{
    final MainActivity activity;

    MainActivity$3(MainActivity paramMainActivity)
    {
        activity = paramMainActivity;
    }

    @Override
    public final Object a(Object paramObject)
    {
        CrashReporter reporter = new CrashReporter(activity.getApplicationContext());
        // Crash report sending runs unless "enable_send_mess" is false; a missing key counts as
        // true.
        if (SharedPrefs.get(0).getBoolean("enable_send_mess", true))
        {
            new CrashReporter$1(reporter, "Net:feedExceptionIfExists").start();
        }
        MelraTecApplication.init();
        // The empty string returned here is ignored by the empty callbacks.
        return "";
    }
}
