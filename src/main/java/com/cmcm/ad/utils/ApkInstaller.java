package com.cmcm.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.adlogic.device.LinkOpener;
import com.cmcm.ad.data.dataProvider.adlogic.device.PackageUtil;
import com.cmcm.ad.data.util.ActivityUtils;
import com.cmcm.ad.install.AutoInstallHelper;

import java.io.File;

/**
 * Installed-app queries, launching and APK installs for the ad and download code.
 */
public final class ApkInstaller {

    public static boolean isApkInstalled(Context context, String pkg) {
        return PackageUtil.isPackageInstalled(context, pkg);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return PackageUtil.isPackageInstalled(context, pkg);
    }

    /**
     * True when the Play Store app is installed.
     */
    public static boolean isAvailable(Context context) {
        return PackageUtil.isPackageInstalled(context, "com.android.vending");
    }

    public static boolean startActivity(Context context, Intent intent) {
        return ActivityUtils.startActivitySafely(context, intent);
    }

    public static void launchApp(Context context, String pkg) {
        PackageUtil.launchPackage(context, pkg);
    }

    public static boolean openDeeplink(Context context, String pkg, String deeplink) {
        return LinkOpener.openLink(context, pkg, deeplink);
    }

    /**
     * Installs a downloaded APK: apk is its file path. An APK whose app is already installed is
     * launched instead.
     */
    public static void installApk(Context context, String apk) {
        if (context == null || TextUtils.isEmpty(apk)) {
            return;
        }
        File file = new File(apk);
        if (file.isFile()) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk, 0);
            AutoInstallHelper.installApk(context, apk, info != null ? info.packageName : "");
        } else if (isAppInstalled(context, apk)) {
            launchApp(context, apk);
        }
    }

    public static void install(Context context, String apk) {
        installApk(context, apk);
    }

    /**
     * The label of an installed app, or null.
     */
    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppVersion(Context context, String pkg) {
        return PackageUtil.getPackageVersionCode(context, pkg);
    }

    /**
     * The package name inside an APK file, else the installed app's label, else the argument.
     */
    public static String resolveApkName(Context context, String apk) {
        if (context == null || TextUtils.isEmpty(apk)) {
            return apk;
        }
        if (new File(apk).isFile()) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk, 0);
            if (info != null) {
                return info.packageName;
            }
        }
        String name = getAppName(context, apk);
        return TextUtils.isEmpty(name) ? apk : name;
    }
}
