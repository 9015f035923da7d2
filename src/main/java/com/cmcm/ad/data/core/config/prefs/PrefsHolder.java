/*
 * Lazily creates one process-wide holder for the SDK's private SharedPreferences file, using
 * double-checked locking on a volatile field. The first getInstance call needs AdSdkCore's
 * appContext to be set, because the constructor reads it.
 */
package com.cmcm.ad.data.core.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.ad.AdSdkCore;

public class PrefsHolder {
    private final String prefsKey = "adsdk_sharepreference";
    public SharedPreferences prefs;
    public static volatile PrefsHolder instance;

    private PrefsHolder() {
        prefs = AdSdkCore.getInstance().appContext.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
    }

    public static PrefsHolder getInstance() {
        if (instance == null) {
            synchronized (PrefsHolder.class) {
                if (instance == null) {
                    instance = new PrefsHolder();
                }
            }
        }
        return instance;
    }
}
