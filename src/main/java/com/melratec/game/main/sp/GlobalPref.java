/*
 * Stores key-value settings as strings in a fixed set of named stores, with one cached GlobalPref
 * per store name. In the dog process, reads and writes go straight to ConfigStore. Every other
 * process goes through IcConfigProvider and does not open the store itself. Typed getters parse
 * the stored string and fall back to a default when the value is missing or cannot be parsed.
 */
package com.melratec.game.main.sp;

import android.content.ContentValues;
import android.net.Uri;
import android.support.v4.os.TraceCompat;
import android.text.TextUtils;
import android.util.Log;

import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.sp.provider.IcConfigProvider;
import com.melratec.game.main.sp.provider.ConfigStore;
import com.drarivik.log.AppLog;

import java.util.HashMap;

public final class GlobalPref {
    /**
     * getInstance uses prefType as the index into this array, so any value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] prefNames = {"com.melratec.game.cn_preferences",
            "pref_game", "pref_ad", "pref_notifi"};

    // PREF_NAME
    private final String prefName;
    // KEY
    private final String everShowGiftBoxKey = "ever_show_gift_box";
    private final String treasureNewbieKey = "is_treasure_newbie";
    private final String needTreasureGuideKey = "need_treasure_guide";
    private final String assetsCfgFlagKey = "assets_cfg_flag";
    private final String assetsCfgFlagOemKey = "assets_cfg_flag_oem";

    /**
     * One instance per store name, created lazily and guarded by the class lock in getInstance.
     */
    private static HashMap<String, GlobalPref> instances = new HashMap<>(10);

    public synchronized static GlobalPref getInstance(int prefType) {
        String key = prefNames[prefType];
        GlobalPref pref = instances.get(key);
        if (pref == null) {
            pref = new GlobalPref(key);
            instances.put(key, pref);
        }
        return pref;
    }

    private GlobalPref(String prefName) {
        this.prefName = prefName;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        String value = readValue(key);
        // A missing and an empty value both give defValue; any other text except "true" in any
        // letter case parses to false.
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return Boolean.parseBoolean(value);
    }

    public final String getString(String key, String defValue) {
        String value = readValue(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return value;
    }

    public final int getInt(String key, int defValue) {
        String value = readValue(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        // A stored "12" gives 12; "abc" or a number beyond int range falls back to defValue.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Missing, empty or unparseable values give 0, because this getter takes no default from the
     * caller.
     */
    public final long getLong(String key) {
        String value = readValue(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Every typed put stores the decimal text form, which the matching getter parses back.
     */
    public final void putInt(String key, int value) {
        writeValue(key, String.valueOf(value));
    }

    public final void putLong(String key, long value) {
        writeValue(key, String.valueOf(value));
    }

    public final void putBoolean(String key, boolean value) {
        writeValue(key, String.valueOf(value));
    }

    private String readValue(String key) {
        if (AppLog.isDebugEnabled()) {
            // Begin and end are gated by the same debug check, so the trace sections stay paired
            // around the read.
            TraceCompat.beginSection("GlobalPref.get " + key);
        }

        AppLog.isDebugEnabled();
        String value = null;
        // The dog process reads ConfigStore directly; every other process asks the provider.
        if (ProcessType.isDogProcess()) {
            value = ConfigStore.getInstance(MelraTecApplication.getInstance(), prefName).getData(key);
        } else {
            try {
                Uri configUri = Uri.withAppendedPath(IcConfigProvider.CONTENT_URI, prefName + "/" + key);
                // The provider's getType serves as the read channel: the path is store name then
                // key, and the returned type string is the stored value. On any exception value
                // stays null, so the typed getters return their defaults.
                value = MelraTecApplication.getInstance().getContentResolver().getType(configUri);
            } catch (Exception e) {
                AppLog.info("GlobalPref",e.getMessage());
            }
        }
        if (AppLog.isDebugEnabled()) {
            TraceCompat.endSection();
        }
        return value;
    }

    public final void writeValue(String key, String value) {
        if (AppLog.isDebugEnabled()) {
            TraceCompat.beginSection("GlobalPref.put " + key);
        }
        AppLog.isDebugEnabled();
        if (ProcessType.isDogProcess()) {
            ConfigStore.getInstance(MelraTecApplication.getInstance(), prefName).setData(key, value);
        } else {
            ContentValues values = new ContentValues();
            // The provider's insert reads the key and the value under these column names.
            values.put("config_key", key);
            values.put("config_value", value);
            try {
                Uri updateUri = Uri.withAppendedPath(IcConfigProvider.CONTENT_URI, prefName);
                // A failed write is only logged; the caller is not told.
                MelraTecApplication.getInstance().getContentResolver().insert(updateUri, values);
            } catch (Exception e) {
                Log.w("GlobalPref", "updateValue: " + e.getMessage());
            }
        }
        if (AppLog.isDebugEnabled()) {
            TraceCompat.endSection();
        }
    }

    public void setForceReportActiveUpgrade(boolean upgrade) {
        putBoolean("force_report_active_version_upgrade", upgrade);
    }

    public void setUpgradeDialogShown(boolean showed) {
        putBoolean("upgrade_dialog_has_showed", showed);
    }

    /**
     * A null Long throws NullPointerException when it is unboxed for putLong.
     */
    public void setLastShowedTime(Long time) {
        putLong("last_showed_time", time);
    }

    public void setUpgradeDialogShowTimes(int showTimes) {
        putInt("upgrade_dialog_show_times", showTimes);
    }

    public int getUpgradeDialogShowTimes() {
        return getInt("upgrade_dialog_show_times", 0);
    }

    public String getGameAdsContent() {
        String gameAdsContent = getString("game_ads_content_new", "");
        // When no value is stored, the built-in resource string is returned instead.
        if (TextUtils.isEmpty(gameAdsContent)) {
            gameAdsContent = MelraTecApplication.getInstance().getString(R.string.admob_local_place_ids);
        }
        return gameAdsContent;
    }
    /**
     * Counter keys are tag plus "_num", so tag "share" is stored as "share_num"; the setter and
     * the getter must be given the same tag.
     */
    public void setCountFor(String tag, int num) {
        putInt(tag + "_num", num);
    }

    public int getCountFor(String tag) {
        return getInt(tag + "_num", 0);
    }

    public String getFunnyGamesKey() {
        return getString("funny_games_key", "");
    }
}
