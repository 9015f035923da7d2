package com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the aggregator keeps its settings: the prefs file prefsName ("cms_adsdk_<publisher id>").
 */
public final class SdkPrefsStore {
    public static Context context;
    public static String prefsName;

    public static SharedPreferences getPrefs() {
        if (context == null || prefsName == null) {
            return null;
        }
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
