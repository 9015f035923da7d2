/*
 * Converts dimensions and reports screen size from DisplayMetrics cached by init, which must run
 * first to get real values. Until it does, width, height and density fall back to 720, 1280 and 2,
 * and dpToPx and spToPx return their input truncated. reset drops the metrics so that a later init
 * reloads them.
 */
package com.alterel.security.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ScreenUtil {
  private static Resources resources;

  /**
   * Looks up the platform status_bar_height dimension and gives 0 when no such resource exists.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Uses the Resources stored by init, so init must have run. A missing navigation_bar_height
   * gives id 0, for which getDimensionPixelSize throws Resources.NotFoundException.
   */
  public static int getNavigationBarHeight() {
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(resourceId);
  }

  /**
   * Any unit code not listed in this switch returns 0.
   */
  private static float convertUnit(int unit, float input, DisplayMetrics display) {
    switch (unit) {
      case TypedValue.COMPLEX_UNIT_DIP:
      case TypedValue.COMPLEX_UNIT_SP:
        return TypedValue.applyDimension(unit, input, display);
      case 6: // px to dp
        return input / display.density;
      case 7: // px to sp
        return input / display.scaledDensity;
      case 8: // dp scaled to the screen height
        float v = input * getHeightScale();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, display);
      case 9: // scaled to the screen height
        return input * getHeightScale();
      case 10: // dp scaled to the screen width
        // The factor is 1 for a 720 px wide screen at density 2, and 1440 px at density 3 gives
        // 2880 / 2160 ≈ 1.33. It is computed once and kept, and reset does not clear it.
        if(widthScale == null) {
          widthScale = getScreenWidth() * 2.0f / (getDensity() * 720);
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input * widthScale, display);
    }
    return 0.f;
  }

  public static Float heightScale, widthScale;
  /**
   * Computed once from the metrics, or from the defaults if init has not run, and not cleared by
   * reset. For example, 2400 px at density 2.75 gives 4800 / 3520 ≈ 1.36, while the defaults give
   * 1.
   */
  private static float getHeightScale() {
    if(heightScale == null) {
      heightScale = getScreenHeight() * 2.0f / (getDensity() * 1280);
    }
    return heightScale;
  }

  public static void reset() {
    metrics = null;
  }

  private static DisplayMetrics metrics;

  private static boolean hasMetrics() {
    return metrics != null;
  }

  /**
   * Synchronized so that concurrent first calls load the metrics only once; it returns true at
   * once if metrics are already loaded, and false for a null context or null resources.
   */
  public synchronized static boolean init(Context context) {
    if(metrics != null) {
      return true;
    }
    if(context == null) {
      return false;
    }
    resources = context.getResources();
    if(resources == null) {
      return false;
    }
    metrics = resources.getDisplayMetrics();
    return metrics != null;
  }

  public static int dpToPx(float dp) {
    if(!hasMetrics()) {
      return (int) dp;
    }
    return (int) convertUnit(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
  }

  public static int spToPx(float sp) {
    if(metrics == null) {
      return (int) sp;
    }
    return (int) convertUnit(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
  }

  public static int getScreenWidth() {
    if(!hasMetrics()) {
      return 720;
    }
    return metrics.widthPixels;
  }

  public static int getScreenHeight() {
    if(!hasMetrics()) {
      return 1280;
    }
    return metrics.heightPixels;
  }

  public static int getScreenHeightPixels() {
    if(!hasMetrics()) {
      return 1280;
    }
    return metrics.heightPixels;
  }

  public static float getDensity() {
    if(!hasMetrics()) {
      return 2.f;
    }
    return metrics.density;
  }
}
