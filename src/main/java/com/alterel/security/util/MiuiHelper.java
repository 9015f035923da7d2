/*
 * Detects MIUI devices from Build fields and reads the MIUI version from the
 * ro.miui.ui.version.name system property. Both answers are cached in static fields: isMiui keeps
 * its first result, and getMiuiVersionCode keeps the parsed number that isMiui8 and isMiui9
 * compare against.
 */
package com.alterel.security.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public final class MiuiHelper {
  private static int miuiVersionCode;
  private static Boolean miuiCached;
  private static String miuiVersionName = "non_set";

  public static boolean isMiui() {
    if (miuiCached != null) {
      return miuiCached;
    }

    // Set before the checks, so a NoSuchFieldError partway through still leaves a cached false.
    miuiCached = false;
    try {
      if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("MIUI")) {
        miuiCached = true;
        return miuiCached;
      }
      if (Build.MODEL != null && Build.MODEL.contains("MI-ONE")) {
        miuiCached = true;
        return miuiCached;
      }

      if (Build.DEVICE != null && Build.DEVICE.contains("mione")) {
        miuiCached = true;
        return miuiCached;
      }
      // Any device reporting Xiaomi as its manufacturer counts, whatever its display string says.
      if (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
        miuiCached = true;
        return miuiCached;
      }

      if (Build.PRODUCT != null && Build.PRODUCT.contains("mione")) {
        miuiCached = true;
        return miuiCached;
      }
    } catch (NoSuchFieldError e) {
      //ignore
    }

    return miuiCached;
  }

  private static int readMiuiVersionCode() {
    miuiVersionName = getSystemProperty("ro.miui.ui.version.name", "UNKNOWN");

    // Example: "V9" goes on to parse as 9, while "UNKNOWN", empty text or text not starting with V
    // gives -1.
    if ("UNKNOWN".equals(miuiVersionName)          ||
        TextUtils.isEmpty(miuiVersionName)          ||
        miuiVersionName.charAt(0) != 'V'               ) {
      return -1;
    }

    int versionCode = -1;
    try {
      // Text after the V that is not a whole number, such as "V10a", is logged and leaves -1.
      versionCode = Integer.parseInt(miuiVersionName.substring(1), 10);
    } catch (NumberFormatException e) {
      Log.w("MiuiCommonHelper","readMiUiVersionCode: " + e.getMessage());
    }
    return versionCode;
  }

  static int getMiuiVersionCode () {
    // 0 means not read yet; -1 is cached like any other result, so the property is read only once
    // unless it parses as "V0".
    if (miuiVersionCode == 0) {
      miuiVersionCode = readMiuiVersionCode();
    }

    return miuiVersionCode;
  }

  public static boolean isMiui8() {
    return getMiuiVersionCode() == 8;
  }

  public static boolean isMiui9() {
    return getMiuiVersionCode() == 9;
  }

  /**
   * android.os.SystemProperties.get(key, def), which apps reach by reflection.
   */
  private static String getSystemProperty(String key, String def) {
    try {
      Class<?> c = Class.forName("android.os.SystemProperties");
      return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
    } catch (Exception e) {
      // Any reflection failure falls back to the default, so the caller above sees "UNKNOWN".
      return def;
    }
  }
}
