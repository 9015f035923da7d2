package com.alterel.security.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's package facts: version code and name, and the tag its logs go under.
 */
public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Version code as an int; 0 when unknown.
     */
    public static int getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Version code as text; "0" when unknown.
     */
    public static String getVersionCode(Context context) {
        return String.valueOf(getAppVersion(context));
    }

    /**
     * Version name; "" when unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Log tag of the app: its package name.
     */
    public static String getLogTag(Context context) {
        return context.getPackageName();
    }
}
