/*
 * Resolves and caches the app's channel number, and also reads the device's Android ID and current
 * locale. getChannelId looks in three places in order: a static cache, then the SDK's preference
 * store, then the first line of an asset file. A value found in the asset is written back to both
 * the cache and the preferences. The method is synchronized, so the cached field is read and
 * written under the class lock.
 */
package com.cmcm.ad.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.AppEnv;
import ks.cm.antivirus.common.util.IoUtils;
import com.cmcm.ad.data.dataProvider.adlogic.device.LocaleInfo;

public final class AppChannelUtils {
    /**
     * Process-wide cache of the channel. 0 means not yet resolved, and getChannelId also treats a
     * few non-zero values as unresolved and looks them up again.
     */
    private static int channelId;

    public synchronized static int getChannelId() {
        int result = channelId;
        //首次获取
        if (result == 0 || 200001 == result || 200013 == result || 100009 == result) {
            result = AdSdkCore.getInstance().getPrefsStore().getInt("appChannelId", 0);
            // The stored value is rejected when it is 0, 100000, 200000 or in 1..5, and the asset
            // is tried instead. For example, a stored 3 falls through to the asset read, while a
            // stored 7 is cached and returned.
            if (result == 0 || 100000 == result || 200000 == result || (result > 0 && result <= 5)) {
                //没获取到或者获取到默认，再次尝试assets文件读取
                String c = readAssetFirstLine("");
                if (!TextUtils.isEmpty(c)) {
                    // Integer.valueOf throws NumberFormatException when the trimmed line is not a
                    // whole number, and nothing in this method catches it.
                    result = Integer.valueOf(c);
                    channelId = result;
                    AdSdkCore.getInstance().getPrefsStore().putInt("appChannelId", result);
                }
            } else {
                //获取到并成功缓存
                channelId = result;
            }
        }
        // When neither source gives an accepted value, the rejected preference value is returned
        // without being cached, so the next call repeats the whole lookup.
        return result;
    }

    // 获取 Android Device ID
    public static String getAndroidId(final Context context) {
        String str = "";
        try {
            // Any exception from the settings lookup, including one caused by a null context, is
            // swallowed and yields the empty string.
            str = Settings.System.getString(context
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return str;
    }

    public static LocaleInfo getLocaleInfo(final Context context) {
        // Language and country come from the resource configuration's primary locale, so they
        // follow the app's current configuration.
        String currentLanguage = context.getResources()
                .getConfiguration().locale.getLanguage();
        String currentCountry = context.getResources()
                .getConfiguration().locale.getCountry();
        LocaleInfo localeInfo = new LocaleInfo(currentLanguage, currentCountry);
        return localeInfo;
    }

    /**
     * Returns the trimmed first line of the asset. It returns null when there is no application
     * context, when the asset has no lines, or when opening or reading throws IOException.
     */
    private static String readAssetFirstLine(String assetFileName) {
        Context context = AppEnv.getContext();
        if (context == null) {
            return null;
        }
        String assetFileString = null;
        InputStream input = null;
        InputStreamReader isreader = null;
        BufferedReader bufreader = null;
        try {
            AssetManager am = context.getAssets();
            input = am.open(assetFileName);
            if (null != input) {
                isreader = new InputStreamReader(input);
                bufreader = new BufferedReader(isreader);
                String inputString = bufreader.readLine();
                if (null != inputString) {
                    inputString = inputString.trim();
                }
                assetFileString = inputString;
            }
        } catch (IOException e) {
            System.err
                    .println("Commons.readAssetsFileLineString :" + assetFileName
                            + "");

        } finally {
            // Each stream is closed separately, so anything opened before a failure is still
            // released.
            IoUtils.closeQuietly(bufreader);
            IoUtils.closeQuietly(isreader);
            IoUtils.closeQuietly(input);
        }
        return assetFileString;
    }
}
