/*
 * Reads the EMUI version property once at class load, defaulting to "UNKNOWN" so that an absent
 * property matches no check. Each method then tests that value against version prefixes with
 * StringUtils.startsWithIgnoreCase.
 */
package com.cmcm.ad.utils.rom;

import com.cmcm.ad.data.dataProvider.collect.StringUtils;

/**
 * Emui版本工具类
 */
public final class EmuiUtils {

    private static final String emuiVersion = SystemProperties2.get("ro.build.version.emui", "UNKNOWN");

    public static boolean isEmui2() {
        return StringUtils.startsWithIgnoreCase(emuiVersion, "EmotionUI_2.3");
    }

    public static boolean isEmui3() {
        return StringUtils.startsWithIgnoreCase(emuiVersion, "EmotionUI_3.0") ||
                StringUtils.startsWithIgnoreCase(emuiVersion, "EmotionUI_3.1");
    }

    public static boolean isEmui4Or5() {
        return StringUtils.startsWithIgnoreCase(emuiVersion, "EmotionUI_4") ||
                StringUtils.startsWithIgnoreCase(emuiVersion, "EmotionUI_5");
    }
}
