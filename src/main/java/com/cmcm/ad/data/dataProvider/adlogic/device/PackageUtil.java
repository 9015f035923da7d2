/*
 * Wraps PackageManager to check whether a package is installed, read its version code and start
 * its launcher activity. launchPackage gets the intent from getLaunchIntent and starts it only
 * when one exists. Lookup failures become false, -1 or null.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cmcm.ad.data.util.ActivityUtils;

public final class PackageUtil {
    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || pkg == null) {
            return false;
        }

        // Any exception, such as the package not being found, is reported as not installed.
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(pkg, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getPackageVersionCode(Context ctx, String pkg) {
        // Returns -1 for a null or empty name and for any lookup failure.
        if (ctx == null || pkg == null || pkg.length() <= 0) {
            return -1;
        }
        int ver = -1;

        PackageManager packageManager = ctx.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            ver = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            ver = -1;
        }
        return ver;
    }

    public static void launchPackage(Context ctx, String pkg) {
        Intent launchIntent = getLaunchIntent(ctx, pkg);
        if (launchIntent != null) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // setFlags replaces any flags already on the intent.
            if (!(ctx instanceof Activity)) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // 启动
            ActivityUtils.startActivitySafely(ctx, launchIntent);
        }
    }

    public static Intent getLaunchIntent(Context ctx, String pkg) {
        // ctx must be non-null; the result is null when the package has no launch activity or when
        // the lookup throws.
        PackageManager packageManager = ctx.getPackageManager();
        Intent launchIntent = null;
        try {
            launchIntent = packageManager.getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            e.printStackTrace();
            launchIntent = null;
        }

        return launchIntent;
    }

}
