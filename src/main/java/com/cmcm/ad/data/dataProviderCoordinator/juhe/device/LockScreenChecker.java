package com.cmcm.ad.data.dataProviderCoordinator.juhe.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Screen state of the device.
 */
public final class LockScreenChecker {

    /**
     * True when the screen is on and not behind the keyguard.
     */
    public static boolean isScreenUnlocked(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenOn = pm == null || pm.isInteractive();
        boolean locked = km != null && km.isKeyguardLocked();
        return screenOn && !locked;
    }
}
