/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;

public final class SpUtils {

    private static final String FILE = "ssoconfigs";

    private SpUtils() {
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
