/*
 * Reports whether the caller is on the main thread by comparing its Looper with the main Looper.
 */
package com.alterel.security.async;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private static final Object lock = new Object();

    private static boolean mainFlag = false;
    private static Handler mainHandler = null;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
