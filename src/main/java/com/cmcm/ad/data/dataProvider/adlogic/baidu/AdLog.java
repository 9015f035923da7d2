package com.cmcm.ad.data.dataProvider.adlogic.baidu;

import android.util.Log;

/**
 * Writes info and error lines under the tag cm_ad, but only while enabled is set, which is off by
 * default.
 */
public final class AdLog {
    static boolean enabled = false;
    private static String tag = "cm_ad";

    public static void info(String info) {
        if (enabled) {
            Log.i(tag, info);
        }
    }

    public static void error(String error) {
        if (enabled) {
            Log.e(tag, error);
        }
    }
}
