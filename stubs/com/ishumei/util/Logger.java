/*
 * Stand-in for a member of the Shumei anti-fraud SDK (device fingerprint service, not served):
 * plain code that lets the app and the in-tree fragment of that SDK (com.ishumei.sensor) run.
 */
package com.ishumei.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
