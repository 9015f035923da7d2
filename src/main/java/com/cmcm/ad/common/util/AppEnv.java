package com.cmcm.ad.common.util;

import android.content.Context;

import java.io.File;

public final class AppEnv {
    private static Context appContext = null;
    public static boolean enabled = false;
    static boolean initialized = false;

    /**
     * Checked once at class load: true when a second CPU directory exists.
     */
    public static boolean multiCore = new File("/sys/devices/system/cpu/cpu1").isDirectory();

    public static Context getContext() {
        // Returns null while appContext is unset.
        return AppEnv.appContext == null ? null : AppEnv.appContext;
    }
}
