/*
 * Reads the stored user agent from the misc preferences, which is null when absent, and records
 * installed app names in the install_app_name preferences, keyed by package name.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.content.Context;

import com.cmcm.ad.AdSdkCore;

/**
 * 常用偏好封装
 *
 */
public final class PrefsHelper {
    /**
     * 获取UA
     *
     * @return 保存的UA
     */
    public static String getUserAgent() {
        return AdSdkCore.getInstance().getAppInfo().getContext().getSharedPreferences("misc", Context.MODE_PRIVATE).getString("user-agent", null);
    }

    /**
     * 保存已经安装App的名字
     *
     * @param packageName App的包名
     * @param name        App的名字
     */
    public static void saveInstalledAppName(final String packageName, final String name) {
        // commit writes synchronously and blocks the caller; saving a package name that is already
        // stored overwrites its earlier name.
        AdSdkCore.getInstance().getAppInfo().getContext().getSharedPreferences("install_app_name", Context.MODE_PRIVATE).edit()
                .putString(packageName, name).commit();
    }
}
