/*
 * Reads the MIUI version name property once at class load, keeping null when it is absent, and
 * derives fixed flags from it. isMiuiV7Plus falls back to parsing the number after the leading
 * "V".
 */
package com.cmcm.ad.utils.rom;

import android.text.TextUtils;

/**
 * MIUI相关工具类
 */
public final class MiuiUtils {

    private static final String miuiVersionName = SystemProperties2.get("ro.miui.ui.version.name", null);

    private static final boolean hasMiuiVersion = ! TextUtils.isEmpty(miuiVersionName);
    private static final boolean miuiV5 = "V5".equals(miuiVersionName);
    private static final boolean miuiV6 = "V6".equals(miuiVersionName);
    private static final boolean miuiV7 = "V7".equals(miuiVersionName);
    private static final boolean miuiV8 = "V8".equals(miuiVersionName);
    private static final boolean miuiV9 = "V9".equals(miuiVersionName);

    public static boolean isMiui() {
        return hasMiuiVersion;
    }

    public static boolean isMiuiV6() {
        return miuiV6;
    }

    /**
     * V7 and every later version count.
     */
    public static boolean isMiuiV7Plus() {
        return miuiV7 || miuiV8 || miuiV9 || miuiMajorVersion() >= 10;
    }

    private static int miuiMajorVersion() {
        // Returns -1 for null, for a name without an uppercase "V" prefix, or for a tail that is
        // not an integer. So "V10" gives 10, but "V12.5" gives -1, and isMiuiV7Plus is false for
        // it.
        if (miuiVersionName == null || !miuiVersionName.startsWith("V")) {
            return -1;
        }
        try {
            return Integer.parseInt(miuiVersionName.substring(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
