package ks.cm.antivirus.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to a looper at a steady pace: each post runs one interval (3 s) later, so a task
 * that posts itself again repeats once per interval.
 */
public final class HandlerPoster {

    public static final long INTERVAL_MS = 3000L;

    public final Handler handler;

    public HandlerPoster(Looper looper) {
        handler = new Handler(looper);
    }

    public boolean post(Runnable task) {
        return handler.postDelayed(task, INTERVAL_MS);
    }
}
