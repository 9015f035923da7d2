/*
 * Reports whether the context's current configuration is portrait; landscape or undefined gives
 * false, and any exception while reading resources falls back to true.
 */
package com.alterel.security.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

public final class OrientationUtil {
  private static Point screenSize = new Point();

  public static boolean isPortrait(Context context) {
    try {
      int orientation = context.getResources().getConfiguration().orientation;
      return orientation == Configuration.ORIENTATION_PORTRAIT;
    } catch (Exception e) {
      return true;
    }
  }
}
