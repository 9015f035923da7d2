/*
 * Hands a downloaded APK to InstallApkActivity and reports install attempts. Each report carries
 * an install mode that depends on whether this app's own accessibility service is enabled.
 * installApk and reportInstallAttempt move their work onto a background thread through
 * BackgroundThread.postTask. Before launching the activity, startInstallActivity sends a broadcast
 * with a switch extra set to true. It then passes the file path, package name and accessibility
 * state to the activity as intent extras. The accessibility check reads the secure system
 * settings: first the global accessibility flag, then the colon-separated list of enabled
 * services.
 */
package com.cmcm.ad.install;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.report.builder.AppDownloadBuilder;
import com.cmcm.ad.ui.util.BackgroundThread;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.ad.utils.ApkInstaller;

import java.util.ArrayList;
import java.util.List;

public final class AutoInstallHelper {
    private static boolean autoInstallEnabled = true;
    private static String autoInstallKey = "auto_install";
    private static String needAutoInstallGlobalKey = "need_auto_install_global";
    private static String needAutoInstallKey = "need_auto_install";
    private static final List<String> pendingInstalls = new ArrayList();

    public static void installApk(final Context context, final String apkPath, final String pkgName) {
        BackgroundThread.postTask(new Runnable() {
            @Override
            public final void run() {
                AutoInstallHelper.isAutoInstallEnabled();
                AutoInstallHelper.startInstallActivity(context, apkPath, pkgName);
            }
        });
    }

    public static void reportInstallAttempt(final Context context, final String pkgName) {
        BackgroundThread.postTask(new Runnable() {
            @Override
            public final void run() {
                // Mode 2 when the accessibility service is on and 1 otherwise; the report uses
                // action code 6 and is sent only when reporting is enabled.
                int mode = AutoInstallHelper.getInstallMode(context);
                if (AdUtils.isReportEnabled()) {
                    new AppDownloadBuilder().syncReport(pkgName, null, null, null, 0, mode, 6);
                }
            }
        });
    }

    /**
     * InstallApkActivity applies the same 2/1 coding to its isAccOn extra when it reports results.
     */
    public static int getInstallMode(Context context) {
        if (isAccessibilityEnabled(context)) {
            return 2;
        }
        return 1;
    }

    public static void startInstallActivity(Context context, String apkPath, String pkgName) {
        // The broadcast with extra switch=true is sent before the install activity is launched.
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.alterel.service.acc4install.message");
            intent.putExtra("switch", true);
            context.sendBroadcast(intent);
        }
        Intent msgIntent = new Intent(context, InstallApkActivity.class);
        // NEW_TASK is required for starting an activity from a non-activity context, such as one
        // used from a background task.
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        msgIntent.putExtra("filepath", apkPath);
        msgIntent.putExtra("pkgName", pkgName);
        // InstallApkActivity reads this flag to pick the install mode (2 or 1) it reports.
        msgIntent.putExtra("isAccOn", isAccessibilityEnabled(context));
        ApkInstaller.startActivity(context, msgIntent);
    }

    /**
     * Returns true only when the global accessibility flag is 1 and the enabled-services list
     * holds this app's service entry.
     */
    private static boolean isAccessibilityEnabled(Context context) {
        // The entry has the form "<package>/<class>". For example
        // "a/x.Y:pkg/com.alterel.boost.acc.service.AccessibilityKillService" splits on ':'
        // into two entries, and the second matches when pkg is this app's package. The match
        // ignores case.
        String service = context.getPackageName() + "/com.alterel.boost.acc.service.AccessibilityKillService";
        int accessibilityEnabled = 0;
        try {
            // A missing setting throws SettingNotFoundException; the value then stays 0 and the
            // method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
            Log.v("InstallApkHelper", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            Log.v("InstallApkHelper", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            // A null services list falls through to false.
            if (settingValue != null) {
                simpleStringSplitter.setString(settingValue);
                while (simpleStringSplitter.hasNext()) {
                    String accessabilityService = simpleStringSplitter.next();
                    Log.v("InstallApkHelper", "-------------- > accessabilityService :: " + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("InstallApkHelper", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("InstallApkHelper", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }

    /**
     * Returns false in every case; installApk calls it without using the result.
     */
    public static boolean isAutoInstallEnabled() {
        return false;
    }
}
