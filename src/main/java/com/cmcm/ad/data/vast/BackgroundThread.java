/*
 * Runs posted Runnables one after another on a single background-priority HandlerThread, started
 * on first use and shared by the whole process.
 */
package com.cmcm.ad.data.vast;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * Handler 封装
 *
 */
public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private static Handler handler;

    public BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static synchronized void startThread() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            // getLooper waits until the just-started thread has prepared its looper, so the
            // handler can be built at once.
            handler = new Handler(instance.getLooper());
        }
    }

    public static void post(final Runnable runnable) {
        synchronized (BackgroundThread.class) {
            startThread();
            // The post happens under the class lock, so handler is read only after startThread has
            // assigned it.
            handler.post(runnable);
        }
    }
}
