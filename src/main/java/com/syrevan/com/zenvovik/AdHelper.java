/*
 * Provides two lookups: the cash center's withdraw flag, and an int read from the SDK module
 * registry under fixed keys, with 30 as the default.
 */
package com.syrevan.com.zenvovik;

import app.sdk.GameSdk;

public final class AdHelper {
    public static boolean isCenterReady() {
        return CashCenter.getInstance().isWithdrawEnabled();
    }

    public static int getInterstitialInterval() {
        return GameSdk.getInstance().moduleRegistry.getInt("coinbox_interad", "intertime", 30);
    }
}
