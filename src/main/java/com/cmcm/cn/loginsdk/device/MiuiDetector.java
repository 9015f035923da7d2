/*
 * Decides whether the device's build strings match a known vendor build by checking
 * android.os.Build fields in sequence and returning true on the first match. isMiui is static and
 * uses neither the singleton holder nor instance state.
 */
package com.cmcm.cn.loginsdk.device;

import android.os.Build;

public final class MiuiDetector {

    public interface Callback {
        void onFailure(String message);
        void onSuccess(String message);
    }

    public static final class InstanceHolder {
        private static MiuiDetector instance = new MiuiDetector();

        public static MiuiDetector getInstance() {
            return InstanceHolder.instance;
        }
    }

    private final int[] codes = new int[]{1, 2, 3, 4};

    private MiuiDetector() {
    }

    /**
     * Checks run in order: display (case-insensitive), model, device, manufacturer
     * (case-insensitive), then product, each skipped when null; false only if none match.
     */
    public static boolean isMiui() {
        String display = null;
        // A missing DISPLAY field is caught and logged, leaving display null so the remaining
        // checks still run.
        try {
            display = Build.DISPLAY;
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }

        if (display != null && display.toUpperCase().contains("MIUI")) {
            return true;
        }

        String model = Build.MODEL;
        // Unlike the display and manufacturer checks, the model, device and product checks are
        // case-sensitive substring matches.
        if (model != null && model.contains("MI-ONE")) {
            return true;
        }

        String device = Build.DEVICE;
        if (device != null && device.contains("mione")) {
            return true;
        }

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.equalsIgnoreCase("Xiaomi")) {
            return true;
        }

        String product = Build.PRODUCT;
        if (product != null && product.contains("mione")) {
            return true;
        }

        return false;
    }
}
