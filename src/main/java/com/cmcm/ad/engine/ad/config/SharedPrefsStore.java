/*
 * Backs PrefsStore with the private SharedPreferences file "adsdk"; each put opens its own editor
 * and commits, and getLong falls back to 0 for a missing key.
 */
package com.cmcm.ad.engine.ad.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.ad.AdSdkCore;

public final class SharedPrefsStore implements PrefsStore {

    /**
     * Resolved when the store is constructed, so AdSdkCore's app info and its context must already
     * be available at that point.
     */
    private SharedPreferences prefs = AdSdkCore.getInstance().getAppInfo().getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE);

    @Override
    public final String getString(final String key, final String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public final int getInt(final String key, final int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public final long getLong(final String key) {
        return prefs.getLong(key, 0);
    }

    @Override
    public final void putString(final String key, final String value) {
        // commit() writes synchronously on the calling thread before returning.
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public final void putInt(final String key, final int value) {
        prefs.edit().putInt(key, value).commit();
    }

    @Override
    public final void putLong(final String key, final long value) {
        prefs.edit().putLong(key, value).commit();
    }
}
