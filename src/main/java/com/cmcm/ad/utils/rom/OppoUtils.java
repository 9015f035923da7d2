/*
 * Tests the cached OPPO ROM property by prefix. "v2.0" satisfies isOppoV2 but not isOppoV2Or3,
 * while "v2.1" satisfies both.
 */
package com.cmcm.ad.utils.rom;

import com.cmcm.ad.data.dataProvider.collect.StringUtils;

/**
 * OPPO手机 ROM版本工具类
 */
public final class OppoUtils {

    private static final String oppoVersion = SystemProperties2.get("ro.build.version.opporom", "UNKNOWN");

    public static boolean isOppoV2() {
        return StringUtils.startsWithIgnoreCase(oppoVersion, "v2");
    }

    public static boolean isOppoV2Or3() {
        return StringUtils.startsWithIgnoreCase(oppoVersion, "v2.1") ||
                StringUtils.startsWithIgnoreCase(oppoVersion, "v3");
    }
}
