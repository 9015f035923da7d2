/*
 * Cloud config counts as enabled exactly when OemConfig reports social features disabled.
 */
package com.melratec.game.cubeconfig;

import com.melratec.game.config.OemConfig;

public final class CloudConfigSwitch {
    public static boolean isEnabled() {
        return !OemConfig.isSocialEnabled();
    }
}
