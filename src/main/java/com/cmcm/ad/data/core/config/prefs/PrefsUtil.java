/*
 * Reads the integer stored under splash_ad_show_times in the SDK's SharedPreferences, and returns
 * 3 when nothing is stored there.
 */
package com.cmcm.ad.data.core.config.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PrefsUtil {
    public static final int getSplashShowTimes() {
        PrefsHolder holder = PrefsHolder.getInstance();
        int i = 3;
        SharedPreferences pref = null;
        if (TextUtils.isEmpty("splash_ad_show_times")) {
            return i;
        } else {
            pref = holder.prefs;
        }
        int defval = 3;
        return pref.getInt("splash_ad_show_times", defval);
    }
}
