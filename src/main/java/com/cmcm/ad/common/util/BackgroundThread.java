/*
 * Starts one shared HandlerThread on first use and returns a Handler bound to its looper, so
 * callers can post work off the calling thread.
 */
package com.cmcm.ad.common.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private static Handler handler;

    public BackgroundThread() {
        super("BackgroundThread", android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Both methods lock the class monitor, so two callers can never start two threads.
     */
    private static synchronized void ensureStarted() {
        if(BackgroundThread.instance == null) {
            BackgroundThread.instance = new BackgroundThread();
            BackgroundThread.instance.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // never created without a looper.
            BackgroundThread.handler = new Handler(BackgroundThread.instance.getLooper());
        }
    }

    public static Handler getHandler() {
        synchronized(BackgroundThread.class) {
            BackgroundThread.ensureStarted();
            return BackgroundThread.handler;
        }
    }
}
