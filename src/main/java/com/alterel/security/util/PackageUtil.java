package com.alterel.security.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.sdk.GameSdk;

/**
 * Facts about installed packages, and launching one.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    /**
     * When this app was last installed or updated (ms); 0 when unknown.
     */
    public static long getLastUpdateTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Name of this app's main process (the one its manifest gives the application).
     */
    public static String getDefaultProcessName(Context context) {
        String name = context.getApplicationInfo().processName;
        return name == null ? context.getPackageName() : name;
    }

    /**
     * Whether the package is installed as part of the system image.
     */
    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = GameSdk.getInstance().appContext.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity; false when it has none.
     */
    public static boolean launchPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
