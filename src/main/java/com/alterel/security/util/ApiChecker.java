/*
 * Holds two static checks: logIfNull writes an error log entry tagged with this class's canonical
 * name when the object is null, and checkApiLevel throws UnsupportedOperationException on devices
 * below API 21.
 */
package com.alterel.security.util;

import android.os.Build;
import android.util.Log;

public final class ApiChecker {
  private static final String tag = ApiChecker.class.getCanonicalName();

  public static void logIfNull(Object obj, String message) {
    if(obj == null) {
      Log.e(tag, message);
    }
  }

  public static void checkApiLevel() {
    // LOLLIPOP is API 21, the same value the message reports as min.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      throw new UnsupportedOperationException("API level invalid: Current=" + Build.VERSION.SDK_INT + " min=21 max=" + Integer.MAX_VALUE);
    }
    if(Build.VERSION.SDK_INT > Integer.MAX_VALUE) {
      throw new UnsupportedOperationException("API level invalid: Current=" + Build.VERSION.SDK_INT + " min=21 max=" + Integer.MAX_VALUE);
    }
  }
}
