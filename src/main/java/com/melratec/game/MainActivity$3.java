package com.melratec.game;

import com.melratec.game.crash.feedback.FeedbackThread;
import com.melratec.game.crash.feedback.FeedbackUploader;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.GlobalPref;

import io.reactivex.functions.Function;

/**
 * Work step of the chain started in MainActivity.onCreate.
 */
final class MainActivity$3
        implements Function
{
    final MainActivity activity;

    MainActivity$3(MainActivity paramMainActivity)
    {
        activity = paramMainActivity;
    }

    @Override
    public final Object apply(Object paramObject)
    {
        FeedbackUploader reporter = new FeedbackUploader(activity.getApplicationContext());
        // Crash report sending runs unless "enable_send_mess" is false; a missing key counts as
        // true.
        if (GlobalPref.getInstance(0).getBoolean("enable_send_mess", true))
        {
            new FeedbackThread(reporter, "Net:feedExceptionIfExists").start();
        }
        MelraTecApplication.startServices();
        // The empty string returned here is ignored by the empty callbacks.
        return "";
    }
}
