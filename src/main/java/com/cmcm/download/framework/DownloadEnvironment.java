package com.cmcm.download.framework;

import android.content.Context;

import com.cmcm.download.util.DownloadUtils;

/**
 * The context the download engine runs in, and whether the delayed status report of stored
 * downloads is enabled (DownloadUtils.enabled).
 */
public final class DownloadEnvironment {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isEnabled() {
        return DownloadUtils.enabled;
    }
}
