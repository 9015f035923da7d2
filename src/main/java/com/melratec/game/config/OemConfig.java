/*
 * Decides whether ads, withdrawal and social features are on by combining remote values from
 * CubeCfgDataWrapper, bits of an OEM flag word, and true results cached in GlobalPref. Each check
 * first applies a high-level remote switch that can turn the feature off, then returns true if a
 * cached true exists. Otherwise it tests its bit (1 ads, 2 withdraw, 3 social): a clear bit caches
 * and returns true, while a set bit defers to a second remote switch that must equal 2.
 */
package com.melratec.game.config;

import com.melratec.game.cubeconfig.CubeCfgDataWrapper;
import com.melratec.game.main.sp.GlobalPref;
import com.drarivik.log.AppLog;

/**
 * some features remote controll for this apk
 */

public final class OemConfig {
    /**
     * Zero means not yet loaded, so a stored value of zero is looked up again on every call.
     */
    private static int flags = 0;

    private static boolean isFlagEnabled(int index) {
        // The mask is 2 to the power index. For flags 6 (binary 110), index 1 gives mask 2 and is
        // set, while index 3 gives mask 8 and is clear.
        boolean enabled = ((int) Math.pow(2, index) & getFlags()) != 0;

        return enabled;
    }

    /**
     * get oem flags to control config
     */
    public static int getFlags() {
        if (flags != 0) {
            return flags;
        }
        flags = GlobalPref.getInstance(0).getInt("assets_cfg_flag_oem", 0);
        if (flags != 0) {
            return flags;
        }
        String valueStr;
        valueStr = AssetConfig.getInstance().getConfigValue("global", "flag_oem_distribute_control");
        if (null == valueStr) {
            return 0;
        }

        // A non-numeric value makes Integer.valueOf throw NumberFormatException. Only non-zero
        // values are written back, so later calls find them in preferences before reaching the
        // assets.
        flags = Integer.valueOf(valueStr);
        if (flags != 0) {
            GlobalPref.getInstance(0).putInt("assets_cfg_flag_oem", flags);
        }
        return flags;
    }

    public static boolean isAdsEnabled() {
        boolean disable = CubeCfgDataWrapper.getInt("qugame_oemconfig_highlevel", "ads_switch", 1) != 1;
        if (disable) {
            AppLog.logToFile("OEMConfig", "ads: oem high lv cloud cfg disable");
            return false;
        }
        // This class only ever stores true here, so once a feature is enabled the steps below are
        // skipped; the high-level switch above still applies first.
        boolean bCache = GlobalPref.getInstance(0).getBoolean("qugame_oemswitch_ads_switch", false);
        if (bCache) {
            return true;
        }
        boolean enabled = isFlagEnabled(1);
        if (!enabled) {
            GlobalPref.getInstance(0).putBoolean("qugame_oemswitch_ads_switch", true);
            return true;
        }
        AppLog.logToFile("OEMConfig", "ads: oem cfg disable");//关闭广告总开关
        // The default of 1 is not 2, so with this bit set and no remote value the feature is
        // reported off.
        disable = CubeCfgDataWrapper.getInt("qugame_oemswitch", "ads_switch", 1) == 2;
        if (!disable) {
            AppLog.logToFile("OEMConfig", "ads: oem cloud cfg disable");
            return false;
        }
        GlobalPref.getInstance(0).putBoolean("qugame_oemswitch_ads_switch", true);
        return true;
    }

    public static boolean isWithdrawEnabled() {
        //check withdraw on/off status
        boolean disable = CubeCfgDataWrapper.getInt("qugame_oemconfig_highlevel", "withdraw_switch", 1) != 1;
        if (disable) {
            AppLog.logToFile("OEMConfig", "withdraw: oem high lv cloud cfg disable");
            return false;
        }
        boolean bCache = GlobalPref.getInstance(0).getBoolean("qugame_oemswitch_withdraw_switch", false);
        if (bCache) {
            return true;
        }
        boolean enabled = isFlagEnabled(2);
        if (!enabled) { //不需要看关闭的云配置
            GlobalPref.getInstance(0).putBoolean("qugame_oemswitch_withdraw_switch", true);
            return true;
        }
        AppLog.logToFile("OEMConfig", "withdraw: oem cfg disable");//关闭提现总开关
        disable = CubeCfgDataWrapper.getInt("qugame_oemswitch", "withdraw_switch", 1) == 2;
        if (!disable) {
            AppLog.logToFile("OEMConfig", "withdraw: oem cloud cfg disable");
            return false;
        }
        GlobalPref.getInstance(0).putBoolean("qugame_oemswitch_withdraw_switch", true);
        return true;
    }

    public static boolean isSocialEnabled() {
        //check social on/off status
        boolean enable = CubeCfgDataWrapper.getInt("qugame_oemconfig_highlevel", "social_switch", 1) == 1;
        if (!enable) {
            AppLog.logToFile("OEMConfig", "social: oem high lv cloud cfg enable");
            return false;
        }
        boolean bCache = GlobalPref.getInstance(0).getBoolean("qugame_oemswitch_social_switch", false);
        if (bCache) {
            return true;
        }
        boolean enabled = isFlagEnabled(3);
        if (!enabled) {
            GlobalPref.getInstance(0).putBoolean("qugame_oemswitch_social_switch", true);
            return true;
        }
        AppLog.logToFile("OEMConfig", "social: oem cfg enable");
        enable = CubeCfgDataWrapper.getInt("qugame_oemswitch", "social_switch", 1) == 2;
        if (!enable) {
            AppLog.logToFile("OEMConfig", "social: oem cloud cfg enable");
            return false;
        }
        GlobalPref.getInstance(0).putBoolean("qugame_oemswitch_social_switch", true);
        return true;
    }
}
