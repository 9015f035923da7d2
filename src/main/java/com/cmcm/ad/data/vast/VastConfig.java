package com.cmcm.ad.data.vast;

import android.content.Context;

/**
 * Process-wide VAST settings: the application context the loaders and trackers use.
 */
public final class VastConfig {
    private static Context appContext;

    public static synchronized void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized Context getContext() {
        return appContext;
    }
}
