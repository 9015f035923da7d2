/*
 * Reads int, string and boolean settings through the SDK core's valueProvider, passing the
 * caller's default along.
 */
package com.cmcm.ad.common.util;

import com.cmcm.ad.AdSdkCore;

/**
 * Without the core's valueProvider, each getter returns its default unchanged.
 */
public final class ConfigProxy {
    public static int getInt(int defaultValue) {
        // Looks up the provider twice; the default is the only argument passed, so the provider
        // gets no key.
        return AdSdkCore.getInstance().valueProvider == null ? defaultValue : AdSdkCore.getInstance().valueProvider.getInt(defaultValue);
    }

    public static String getString(String defaultValue) {
        return AdSdkCore.getInstance().valueProvider == null ? defaultValue : AdSdkCore.getInstance().valueProvider.getString(defaultValue);
    }

    public static boolean getBoolean(boolean defaultValue) {
        return AdSdkCore.getInstance().valueProvider == null ? defaultValue : AdSdkCore.getInstance().valueProvider.getBoolean(defaultValue);
    }
}
