package com.drarivik.cloudconfig.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.core.CloudConfigEnv;

/**
 * Stand-in for the cloud-config SDK (not served): the SDK's own small settings, such as the time
 * of the last pull ("last_request_version_time").
 */
public final class CloudConfigPref {

    private static final CloudConfigPref INSTANCE = new CloudConfigPref();

    private CloudConfigPref() {
    }

    public static CloudConfigPref getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = CloudConfigEnv.getContext();
        return context == null ? null : context.getSharedPreferences("cloud_config_pref", Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }
}
