/*
 * Logging helpers that trigger the core's app-info lookup before each call. They log through
 * android.util.Log and replace a null message with an empty string.
 */
package com.cmcm.ad.common.util;

import android.util.Log;

import com.cmcm.ad.AdSdkCore;

public final class LogUtil {
    public static boolean ensureInit() {
        // Called only for its side effect; the method always returns true, so every log call goes
        // through.
        AdSdkCore.getInstance().getAppInfo();
        return true;
    }

    public static void d(String tag, String message) {
        if (ensureInit()) {
            Log.d(tag, orEmpty(message));
        }
    }

    public static void i(String tag, String msg) {
        if (ensureInit()) {
            Log.i(tag, orEmpty(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (ensureInit()) {
            Log.e(tag, orEmpty(msg));
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
