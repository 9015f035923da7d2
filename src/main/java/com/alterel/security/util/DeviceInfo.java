/*
 * Holds static device flags and builds the app's version label; multiCore is set once, at class
 * load, from whether a second CPU directory exists in sysfs.
 */
package com.alterel.security.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class DeviceInfo {

  public static boolean multiCore = false;
  static boolean debugEnabled = false;

  public static boolean enabled = false;

  static {
    multiCore = (new File("/sys/devices/system/cpu/cpu1")).isDirectory();
  }

  public static String getAppVersion(Context ctx) {
    ComponentName service = new ComponentName(ctx, ctx.getClass());
    try {
      PackageManager pi = ctx.getPackageManager();
      PackageInfo packageInfo = pi.getPackageInfo(service.getPackageName(), 0);
      // Example: versionName 1.2 and versionCode 12 give "1.2(12)"; any failure, such as the
      // package not being found, yields null.
      return packageInfo.versionName + "(" + packageInfo.versionCode + ")";
    } catch (Exception e) {
      return null;
    }
  }
}
