/*
 * Derives a Flyme version number from Build.DISPLAY. It returns -1 when the string lacks "flyme",
 * has fewer than two dot-separated parts, or fails to parse.
 */
package com.cmcm.ad.utils.rom;

import android.os.Build;
import android.text.TextUtils;

/**
 * Flyme版本获取
 */
public final class FlymeVersion {

    public static float getFlymeVersion() {
        float v = -1;
        String display = Build.DISPLAY;
        if (! TextUtils.isEmpty(display)) {
            if (display.toLowerCase().contains("flyme")) {
                display = display.replace(" ", "");
                String[] displays;
                try {
                    displays = display.toLowerCase().split("\\.");
                    // 2.3.1.0
                    if (displays.length < 2) {
                        return -1F;
                    }
                    v = Integer.valueOf(displays[0].substring(displays[0].length() - 1)) * 10;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1F;
                }

                try {
                    displays = display.toLowerCase().split("\\.");
                    // Adds only the first character of the second part, so the example becomes 23.
                    v += Integer.valueOf(displays[1].substring(0, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1F;
                }

                try {
                    if (displays.length > 2) {
                        // The third part is read as a fraction, so the example becomes 23 + 0.1 =
                        // 23.1. Any fourth part is ignored.
                        v += Float.valueOf("0." + displays[2]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1F;
                }

            }
        }
        return v;
    }
}
