package com.alterel.security.util;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * The device's hardware serial number.
 */
public final class SerialUtil {

    private SerialUtil() {
    }

    /**
     * Build.getSerial() where the app may read it, else Build.SERIAL (often "unknown").
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
        } catch (SecurityException e) {
            // not allowed: fall back to the field
        }
        return Build.SERIAL;
    }
}
