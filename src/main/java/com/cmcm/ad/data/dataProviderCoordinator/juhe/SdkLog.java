/*
 * Static logging helpers gated by the enabled flag; log adds a second gate on verbose, which AdSdk
 * toggles.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

import android.util.Log;

public final class SdkLog {

    public static boolean enabled = true;
    public static boolean traceEnabled = true;
    /**
     * Verbose aggregator logging, switched by AdSdk.enableVerboseLogging.
     */
    public static boolean verbose = false;

    /**
     * Logs at debug level only while verbose is on.
     */
    public static void log(final String tag, final String msg) {
        if (!verbose) {
            return;
        }
        logDebug(tag, msg);
    }

    public static void logDebug(final String msg) {
        logDebug("CMCMADSDK", msg);
    }

    /**
     * Passes a null throwable, so only the message is printed.
     */
    public static void logDebug(final String tag, final String msg) {
        if (!enabled) {
            return;
        }

        Log.d(tag, msg, null);
    }

    public static void logError(final String tag, final String msg) {
        if (!enabled) {
            return;
        }

        Log.e(tag, msg, null);
    }

    public static void logInfo(final String tag, final String msg) {
        if (!enabled) {
            return;
        }

        Log.i(tag, msg, null);
    }

    public static void logException(final String tag, final Throwable e) {
        if (!enabled) {
            return;
        }

        // Logs the exception's toString at info level, which gives its class and message without a
        // stack trace, preceded by a space.
        Log.i(tag, " " + e);
    }
}
