/*
 * Reads cloud config values from ConfigDataStore entries of type 3. Each getter calls
 * getConfigJson, which uses findConfigJson to pick the JSON object for a section and key. A getter
 * falls back to a default when no entry exists, the key is missing or parsing fails. pullConfig
 * asks CloudConfigUpdater for new data, either at once when a marker file exists on external
 * storage or after a check interval read through CubeCfgDataWrapper has passed.
 */
package com.melratec.game.cubeconfig;

import android.os.Environment;
import android.support.v4.os.TraceCompat;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigUpdater;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigDataStore;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.pref.CloudConfigPref;
import com.drarivik.log.AppLog;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 云控数据
 *
 */
final class CloudConfigReader implements CloudConfigProvider {

    @Override
    public String getString(String section, String key, String defValue) {
        try {
            JSONObject json = getConfigJson(section, key);
            if (json == null) {
                return defValue;
            }
            // The null fallback lets an absent key return defValue.
            String value = json.optString(key, null);
            if (value == null)
                return defValue;
            else
                return value;
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Defaults to true. Only the text 0, in any case, gives false, so 1, false or yes all read as
     * true, as does a missing key or section.
     */
    @Override
    public boolean getBoolean(String section, String key) {
        try {
            JSONObject json = getConfigJson(section, key);
            if (json == null) {
                return true;
            }
            String value = json.optString(key, null);
            if (value == null)
                return true;
            else
                return !value.equalsIgnoreCase("0");
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public int getInt(String section, String key, int defValue) {
        try {
            JSONObject json = getConfigJson(section, key);
            if (json == null) {
                return defValue;
            }
            // optInt returns defValue when the key is absent or its value cannot be read as a
            // number.
            return json.optInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * The fallback is 4; for the cube_check_interval key read by pullConfig, that means a 4-hour
     * interval.
     */
    @Override
    public long getLong(String section, String key) {
        try {
            JSONObject json = getConfigJson(section, key);
            if (json == null) {
                return 4;
            }
            return json.optLong(key, 4);
        } catch (Exception e) {
            return 4;
        }
    }


    @Override
    public void logVersion() {
        if (AppLog.isDebugEnabled()) {
            AppLog.debug("CubeConfig", "current version = " + CloudConfigUpdater.getInstance().getVersion());
        }
    }

    @Override
    public void pullConfig() {
        File externalStorage = Environment.getExternalStorageDirectory();
        File file = new File(externalStorage, ".cmsconfig/pullconfig");
        if (file.exists()) {
            CloudConfigUpdater.getInstance().pullConfig();
            AppLog.info("CubeDataInfo", "pullCloudConfig - backdoor exists");
        } else {
            // The last request time is read from CloudConfigPref, and this class does not write
            // it.
            long lastCheckTime =
                    CloudConfigPref.getInstance().getLong(
                            "last_request_version_time");
            long currentTime = System.currentTimeMillis();
            long checkTime = CubeCfgDataWrapper.getLong("cube_config",
                    "cube_check_interval");
            // Converts hours to milliseconds: the default of 4 gives 14,400,000 ms. The value
            // comes through CubeCfgDataWrapper, so it stays cached until that cache is cleared.
            checkTime *= 60 * 60 * 1000;
            AppLog.info("CubeDataInfo", "currentTime: " + currentTime
                    + ", lastCheckTime: " + lastCheckTime
                    + ", checkInterval: " + checkTime);
            if (currentTime - lastCheckTime >= checkTime) {
                CloudConfigUpdater.getInstance().pullConfig();
                if (AppLog.isDebugEnabled()) {
                    AppLog.info("CubeDataInfo",
                            "pullCloudConfig - reach time interval");
                }
            }
        }
    }

    private static JSONObject getConfigJson(String section, String key)
            throws Exception {
        // Trace sections are opened and closed only when debug logging is on, and the finally
        // block keeps them paired.
        if (AppLog.isDebugEnabled()) {
            TraceCompat.beginSection("CloudCfg." + key);
        }
        try {
            // OutOfMemoryError and NoSuchMethodError become a null result. Other exceptions reach
            // the caller's catch, which also returns the default.
            return findConfigJson(section, key);
        } catch (OutOfMemoryError e) {
        } catch (NoSuchMethodError e) {
        } finally {
            if (AppLog.isDebugEnabled()) {
                TraceCompat.endSection();
            }
        }
        return null;
    }

    private static JSONObject findConfigJson(String section, String key)
            throws Exception {
        // 拿到所有云控的list
        List<ConfigInfo> configInfoList = ConfigDataStore.getInstance().getConfigs(
                Integer.valueOf(3), section);

        // A null or empty list throws, and each getter turns that into its default.
        if (configInfoList == null) {
            throw new Exception("No config");
        }

        if (configInfoList.size() <= 0) {
            throw new Exception("No config");
        } else {
            // 如果云控大于一条
            if (configInfoList.size() > 1) {
                // With several entries, the first whose JSON has the key wins. With one entry, or
                // when none has the key, the first entry is used.
                for (ConfigInfo configInfo : configInfoList) {
                    JSONObject json = new JSONObject(configInfo.d);

                    // 按照判断子项，来获取相对应的云控
                    if (json.has(key)) {
                        return json;
                    }
                }
            }
        }
        return new JSONObject(configInfoList.get(0).d);
    }
}
