/*
 * Exposes two static switches: one is a boolean read from the SDK default builder's config, the
 * other is CoreManager's condition check.
 */
package com.melratec.game.cn.config;

import app.sdk.GameSdk;
import com.melratec.game.cn.delegate.CoreManager;

public final class ReportSwitches {

    public static boolean isLogFileEnabled() {
        return GameSdk.getDefaultBuilder().getBoolean("qugame_switch",
                "ads_logfile_switch");
    }

    public static boolean isAdsEnabled() {
        return CoreManager.getInstance().condition.check();
    }

}
