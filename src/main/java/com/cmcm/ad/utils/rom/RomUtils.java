/*
 * Identifies the ROM, reads the status bar height and scores Flyme version strings. getRomInfo
 * probes vendor properties in a fixed order and returns the first one that is set, falling back to
 * the display id and then the build fingerprint. DeviceUtils passes the resulting romVersion to
 * parseFlymeNumber.
 */
package com.cmcm.ad.utils.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * ROM工具类
 */
public final class RomUtils {

    public static RomInfo getRomInfo() {
        String prop;

        // Each probe defaults to "UNKNOWN", so only a property that is set ends the search. A
        // device exposing both the MIUI and EMUI properties reports MIUI.
        prop = SystemProperties2.get("ro.miui.ui.version.name", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("MIUI", prop);
        }

        prop = SystemProperties2.get("ro.build.version.emui", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("EMUI", prop);
        }

        prop = SystemProperties2.get("ro.build.version.opporom", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("OPPO", prop);
        }

        prop = SystemProperties2.get("ro.yunos.version", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("YunOS", prop);
        }

        prop = SystemProperties2.get("ro.vivo.os.build.display.id", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("VIVO", prop);
        }

        prop = SystemProperties2.get("ro.letv.release.version", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("letv", prop);
        }

        prop = SystemProperties2.get("ro.coolpad.ui.theme", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("Coolpad", prop);
        }

        prop = SystemProperties2.get("ro.build.nubia.rom.code", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            return new RomInfo("nubia", prop);
        }

        // disPlay keeps its original case. It becomes the version for both Flyme results and the
        // name in the fallbacks below, where it may be the literal "UNKNOWN".
        String disPlay = prop = SystemProperties2.get("ro.build.display.id", "UNKNOWN");
        if (prop != null && ! prop.equals("UNKNOWN")) {
            prop = prop.toLowerCase();
            if (prop.contains("amigo")) {
                return new RomInfo("GiONEE", disPlay);
            }
            if (prop.contains("flyme")) {
                return new RomInfo("Flyme", disPlay);
            }
        }

        String fingerprint = "";

        try {
            fingerprint = Build.FINGERPRINT.toLowerCase();
            if (fingerprint.contains("flyme")) {
                return new RomInfo("FLYME", disPlay);
            }
        } catch (Exception e) {
        }

        if (! fingerprint.equals("")) {
            // The name is the fingerprint text before the first slash, so "abc/def:1/x" yields
            // "abc", paired with the incremental build version.
            int index = fingerprint.indexOf("/");
            if (index == -1) {
                return new RomInfo(disPlay, "");
            }
            return new RomInfo(fingerprint.substring(0, index), SystemProperties2.get("ro.build.version.incremental", "UNKNOWN"));
        } else {
            return new RomInfo(disPlay, "");
        }
    }

    /**
     * Rom信息类
     */
    public static final class RomInfo {
        private RomInfo(String name, String version) {
            this.romName = name;
            this.romVersion = version;
        }

        private String romName;
        /**
         * Package-private so DeviceUtils can read it for the smart-bar check.
         */
        String romVersion;
    }

    /**
     * 获取statusBar的高度
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Class<?> localClass;
        int i = 0;
        try {
            // Loads the internal R$dimen class, reads its status_bar_height field as a resource id
            // and resolves that id to pixels. Any failure leaves the result at 0.
            localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());

            i = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static int parseFlymeNumber(String flymeVersion) {
        int result = 0;
        if (TextUtils.isEmpty(flymeVersion)) {
            return result;
        }
        if (flymeVersion.contains("flyme")) {
            String[] temp = flymeVersion.split("\\D+");
            int len = temp.length;
            int j = 1;
            for (int i = len - 1; i > 0; i--) {
                try {
                    result += Integer.parseInt(temp[i]) * j;
                    j *= 10;
                } catch (Exception e) {
                    // A failed parse resets the sum to 0 without advancing the place value, and
                    // groups further left still add on.
                    result = 0;
                }
            }
        }
        return result;
    }

}
