package com.cmcm.ad.common.util;

import android.content.Context;

import com.cmcm.ad.AdSdkCore;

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
        // While appContext is unset, the SDK's application context is used (null before init).
        return AppEnv.appContext == null ? AdSdkCore.getInstance().appContext : AppEnv.appContext;
    }
}
