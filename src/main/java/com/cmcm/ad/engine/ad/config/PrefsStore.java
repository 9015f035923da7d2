/*
 * Reads and writes long, int and string values by key; getLong takes no default, so each
 * implementation picks its own.
 */
package com.cmcm.ad.engine.ad.config;

/**
 * 广告缓存
 */
public interface PrefsStore {
    long getLong(String key);

    int getInt(String key, int defValue);

    String getString(String key, String defValue);

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
