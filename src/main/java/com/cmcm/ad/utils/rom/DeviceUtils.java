/*
 * Holds device probes: the IMEI, with every failure turned into an empty string; a Meizu smart-bar
 * check whose answer is cached in two static flags after the first run; and a brand/model match.
 * The smart-bar fallback takes the ROM version from RomUtils.getRomInfo and scores it with
 * RomUtils.parseFlymeNumber.
 */
package com.cmcm.ad.utils.rom;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 设备工具类
 */
public final class DeviceUtils {

    /**
     * Lower-cased once at class load, so the contains() checks in isSmartisanYq601 ignore case.
     */
    private static final String brand = android.os.Build.BRAND.toLowerCase();
    private static final String model = android.os.Build.MODEL.toLowerCase();

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        // A null TelephonyManager, a denied permission or any other throwable all leave imei as
        // the empty string.
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException se) {
        } catch (Throwable e) {
        }

        if (imei == null) {
            imei = "";
        }

        return imei;
    }

    private static boolean smartBarChecked = false;
    private static boolean smartBarResult = false;

    public static boolean hasSmartBar() {
        // Once smartBarChecked is true, the stored result is returned without repeating the
        // reflection, which is why every branch below sets both flags.
        if (smartBarChecked) return smartBarResult;

        if (android.os.Build.MANUFACTURER.equals("Meizu") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
                smartBarResult = ((Boolean) method.invoke(null));
                smartBarChecked = true;
                return smartBarResult;
            } catch (Exception e) {
                // 反射失败时按Flyme版本和设备名判断
                if (RomUtils.parseFlymeNumber(RomUtils.getRomInfo().romVersion.toLowerCase()) >= 5130) {
                    smartBarChecked = true;
                    smartBarResult = false;
                    return false;
                }

                // Device names that contain "mx" but are not exactly "mx", such as "mx2", count as
                // having a smart bar.
                if (! Build.DEVICE.equals("mx") && Build.DEVICE.contains("mx")) {
                    smartBarResult = true;
                    smartBarChecked = true;
                    return smartBarResult;
                }
                smartBarResult = false;
                smartBarChecked = true;
                return smartBarResult;
            }
        }
        smartBarResult = false;
        smartBarChecked = true;
        return smartBarResult;
    }

    /**
     * 是否是锤子YQ601手机
     */
    public static boolean isSmartisanYq601() {
        return brand.contains("smartisan") && model.contains("yq601");
    }
}
