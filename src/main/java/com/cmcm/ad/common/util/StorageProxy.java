package com.cmcm.ad.common.util;

import com.cmcm.ad.AdSdkCore;

/**
 * Each method falls back when the core has no deviceHelper: getString returns the default, getLong
 * returns 0, and putString does nothing.
 */
public final class StorageProxy {
    public static String getString(String key, String defaultValue) {
        return AdSdkCore.getInstance().deviceHelper == null ? defaultValue : AdSdkCore.getInstance().deviceHelper.getString(key, defaultValue);
    }

    public static long getLong(String key) {
        return AdSdkCore.getInstance().deviceHelper == null ? 0L : AdSdkCore.getInstance().deviceHelper.getLong(key);
    }

    public static void putString(String key, String value) {
        if (AdSdkCore.getInstance().deviceHelper != null) {
            AdSdkCore.getInstance().deviceHelper.putString(key, value);
        }
    }
}
