/*
 * Ad calls in AdManager proceed only when OemConfig.isAdsEnabled() returns true.
 */
package com.melratec.game.ad.util;

import com.melratec.game.config.OemConfig;

public final class AdSwitch {
    public static boolean isAdEnabled() {
        if (!OemConfig.isAdsEnabled()) {
            return false;
        }
        return true;
    }
}
