package com.cmcm.ad.common.util;

import com.cmcm.ad.AdSdkCore;

/**
 * Each method falls back when the core has no prefsStore: getString returns the default, getLong
 * returns 0, and putString does nothing.
 */
public final class StorageProxy {
    public static String getString(String key, String defaultValue) {
        return AdSdkCore.getInstance().prefsStore == null ? defaultValue : AdSdkCore.getInstance().prefsStore.getString(key, defaultValue);
    }

    public static long getLong(String key) {
        return AdSdkCore.getInstance().prefsStore == null ? 0L : AdSdkCore.getInstance().prefsStore.getLong(key);
    }

    public static void putString(String key, String value) {
        if (AdSdkCore.getInstance().prefsStore != null) {
            AdSdkCore.getInstance().prefsStore.putString(key, value);
        }
    }
}
