/*
 * Error-level log helpers that do nothing when enabled is false; logError writes under one fixed
 * tag, while logV18 prefixes {v18} and writes under another.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.util.Log;

import com.cmcm.ad.AdSdkCore;

public final class AdLogger {
    private static boolean enabled = true;
    static {
        AdSdkCore.getInstance().getAppInfo();
    }

    public static void logError(String msg) {
        if (!enabled) {
            return;
        }

        Log.e("rcmdlog", msg);
    }

    public static void logV18(String msg) {
        if (!enabled) {
            return;
        }

        msg = "{v18}" + msg;
        Log.e("tag_v18", msg);
    }

}
