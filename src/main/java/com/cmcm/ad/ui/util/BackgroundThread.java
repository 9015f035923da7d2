/*
 * Runs posted Runnables one at a time, in post order, on a single background-priority
 * HandlerThread shared by the whole process. The first postTask call creates and starts the thread
 * and builds a Handler on its Looper, and later calls reuse both.
 */
package com.cmcm.ad.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BackgroundThread extends HandlerThread {

    private static Handler handler;
    private static BackgroundThread instance;

    public BackgroundThread() {
        super("adsdk_backgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private synchronized static void startIfNeeded() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            // getLooper blocks until the started thread has prepared its Looper, so start() must
            // come before this line.
            handler = new Handler(instance.getLooper());
        }
    }

    public synchronized static void postTask(Runnable runnable) {
        startIfNeeded();
        handler.post(runnable);
    }
}
