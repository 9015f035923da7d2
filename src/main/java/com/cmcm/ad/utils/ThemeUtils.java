package com.cmcm.ad.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Questions about the theme a dialog is shown with.
 */
public final class ThemeUtils {

    /**
     * True when the app runs on a framework theme (or none), so dialogs keep the system's own
     * button colours; false for an app theme, whose dialogs get the SDK's colours.
     */
    public static boolean isSystemDialogTheme(Context context) {
        if (context == null) {
            return true;
        }
        ApplicationInfo info = context.getApplicationInfo();
        int theme = info == null ? 0 : info.theme;
        return theme == 0 || (theme >>> 24) == 0x01;
    }
}
