/*
 * Adjusts the status bar of an activity that also implements ScreenPolicy. applyImmersive picks
 * transparent or translucent bar flags by API level and the policy's isEnabled,
 * applyFitsSystemWindows pads the policy's listed view groups below the bar, and setColor paints
 * the bar. The two policy methods do nothing for a null or non-Activity policy, or below API 19.
 */
package com.alterel.security.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alterel.security.ScreenPolicy;

public final class StatusBarUtil {
  public static void applyImmersive(ScreenPolicy sp) {
    if(sp == null || !(sp instanceof Activity)) {
      return;
    }
    if(isKitKatOrAbove()) {
      Activity activity = (Activity) sp;
      Window window = activity.getWindow();
      // When enabled, API 21 and above gives a fully transparent bar with content laid out beneath
      // it, plus dark status icons from API 23. On API 19 and 20, and whenever the policy is
      // disabled, the bar is only made translucent.
      if(sp.isEnabled()) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Window lightWindow = activity.getWindow();
          // The translucent flag must be cleared for setStatusBarColor to take effect, and
          // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself; colour 0 is
          // fully transparent.
          lightWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          }
          lightWindow.getDecorView().setSystemUiVisibility(flag);
          lightWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          lightWindow.setStatusBarColor(0);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
      } else {
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }
    }
  }

  public static void applyFitsSystemWindows(ScreenPolicy sp) {
    if(sp == null || !(sp instanceof Activity) || !isKitKatOrAbove()) {
      return;
    }
    int[] ids = sp.getIds();
    if(ids != null) {
      for(int id : ids) {
        // Each id must name a ViewGroup, or the cast throws ClassCastException; ids not found in
        // the layout are skipped.
        ViewGroup group = (ViewGroup) ((Activity) sp).findViewById(id);
        if(group != null) {
          group.setFitsSystemWindows(true);
        }
      }
    }
  }

  /**
   * Paints the status bar in the colour; API 21 and above only.
   */
  public static void setColor(Activity activity, int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      // Uses the same clear-then-add flag order as applyImmersive, so the given colour shows.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(color);
    }
  }

  public static boolean isKitKatOrAbove() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }
}
