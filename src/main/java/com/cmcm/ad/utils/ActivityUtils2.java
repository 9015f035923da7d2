package com.cmcm.ad.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/**
 * Set-up shared by the SDK's own activities.
 */
public final class ActivityUtils2 {

    /**
     * The constant name of a requested orientation, for error messages.
     */
    public static String orientationName(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return "unspecified";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "landscape";
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "portrait";
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                return "sensor";
            case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                return "nosensor";
            case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                return "behind";
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                return "user";
            default:
                return String.valueOf(orientation);
        }
    }

    /**
     * Draws the activity with hardware acceleration.
     */
    public static void initActivity(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
}
