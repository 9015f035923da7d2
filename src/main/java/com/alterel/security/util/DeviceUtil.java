package com.alterel.security.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device identifiers and facts for reports: Android ID, IMEI, operator codes, ROM, root.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * The ROM's name and version, e.g. type "miui", version "V10"; type "android" with the
     * release number elsewhere.
     */
    public static final class RomInfo {
        public final String type;
        public final String version;

        RomInfo(String type, String version) {
            this.type = type;
            this.version = version;
        }
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Android ID, which the reports call "xaid".
     */
    public static String getXaid(Context context) {
        return getAndroidId(context);
    }

    /**
     * The IMEI, or "" when the phone state may not be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A device id for feedback: the IMEI, else the Android ID, else a UUID made from the model.
     */
    public static String getUuid(Context context) {
        String id = getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.SERIAL).getBytes()).toString();
        }
        return id;
    }

    private static String simOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Mobile country code of the SIM (first three digits of the operator), or "".
     */
    public static String getMcc(Context context) {
        String operator = simOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * Mobile network code of the SIM (the digits after the MCC), or "".
     */
    public static String getMnc(Context context) {
        String operator = simOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Local date and time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getLocalTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static RomInfo getRomInfo() {
        if (MiuiHelper.isMiui()) {
            return new RomInfo("miui", "V" + MiuiHelper.getMiuiVersionCode());
        }
        return new RomInfo("android", Build.VERSION.RELEASE);
    }

    /**
     * True when an su binary is found in the usual places.
     */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
