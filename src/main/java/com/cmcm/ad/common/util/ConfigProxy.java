package com.cmcm.ad.common.util;

import com.cmcm.ad.AdSdkCore;

/**
 * Without the core's logger, each getter returns its own argument, so the argument serves as both
 * key and fallback.
 */
public final class ConfigProxy {
    public static int getInt(int key) {
        return AdSdkCore.getInstance().logger == null ? key : AdSdkCore.getInstance().logger.getInt(key);
    }

    public static String getString(String key) {
        return AdSdkCore.getInstance().logger == null ? key : AdSdkCore.getInstance().logger.getString(key);
    }

    public static boolean getBoolean(boolean defaultValue) {
        return AdSdkCore.getInstance().logger == null ? defaultValue : AdSdkCore.getInstance().logger.getBoolean(defaultValue);
    }
}
