package com.cmcm.ad.utils.rom;

import android.content.Context;

/**
 * Floating-window permission checks for ROMs that gate it themselves (MIUI, EMUI).
 */
public final class RomPermissionUtils {

    /**
     * True when MIUI lets the app show floating windows.
     */
    public static boolean checkMiuiPermission(Context context) {
        return AppOpsUtils.checkOpAllowed(context);
    }

    /**
     * True when another permission-gating ROM (EMUI) lets the app show floating windows.
     */
    public static boolean checkOtherPermission(Context context) {
        return AppOpsUtils.checkOpAllowed(context);
    }
}
