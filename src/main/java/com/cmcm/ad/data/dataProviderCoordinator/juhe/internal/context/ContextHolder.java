package com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.context;

import android.content.Context;

/**
 * Holds the application context of the aggregator session.
 */
public final class ContextHolder {
    private static ContextHolder instance;
    public final Context context;

    private ContextHolder(Context context) {
        this.context = context;
    }

    public static synchronized ContextHolder get(Context context) {
        if (instance == null && context != null) {
            instance = new ContextHolder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
