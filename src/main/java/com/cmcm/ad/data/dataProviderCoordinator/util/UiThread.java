package com.cmcm.ad.data.dataProviderCoordinator.util;

import android.os.Handler;
import android.os.Looper;

public class UiThread {
    private static boolean uiThreadOverridden = false;
    private static Handler mainHandler = null;
    private static final Object lock = new Object();

    /**
     * Get a handler bound to the UI thread.
     */
    private static Handler getMainHandler() {
        // The handler is created lazily, once. The second check inside the lock keeps two threads
        // from each creating a handler.
        if (mainHandler != null) {
            return mainHandler;
        }
        synchronized (lock) {
            if (mainHandler == null) {
                if (uiThreadOverridden) {
                    throw new RuntimeException("Did not yet override the UI thread");
                }
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    /**
     * Runs the provided {@link Runnable} on the UI thread.  If the current thread is the UI thread,
     * the provided {@link Runnable} will be run immediately.  Otherwise, the provided {@link
     * Runnable} is posted to the main thread's {@link Handler}.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the UI thread the runnable runs synchronously, before this method returns.
        if (isOnUiThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Posts the job to the UI thread's queue; it is not run immediately, even on the UI thread.
     */
    public static void postToUiThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * The runnable is always queued, even when called on the UI thread.
     */
    public static void postDelayed(Runnable runnable, long delay) {
        getMainHandler().postDelayed(runnable, delay);
    }

    /**
     * Returns whether or not this code is currently on the UI thread.
     */
    public static boolean isOnUiThread() {
        // A thread without a Looper gets null from myLooper(), so the result is false.
        return getMainHandler().getLooper() == Looper.myLooper();
    }
}
