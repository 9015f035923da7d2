/*
 * Initializes TTAdSdk on first use from AdSdkCore's app info and settings source, then hands out
 * its ad manager.
 */
package com.cmcm.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;
import com.cmcm.ad.engine.ad.config.AppInfo;

/**
 * Provides config for ad.
 */
public final class AdSdkProvider {
    /**
     * Read and written only inside the synchronized method; it becomes true after TTAdSdk.init
     * returns, so an exception leaves it false and the next call retries.
     */
    private static volatile boolean initDone;

    /**
     * Builds and applies the config once. Later calls only return TTAdSdk.getAdManager().
     */
    public static synchronized TTAdManager getAdSdkConfig() {
        if (!initDone) {
            AdSdkCore adSdkCore = AdSdkCore.getInstance();
            boolean equals;
            AdSettingsSource settingsSource = adSdkCore.getSettingsSource();
            // Without a settings source, multi-process support defaults to true and the app id is
            // null.
            if (settingsSource != null) {
                settingsSource.getDefaults();
                equals = settingsSource.getDefaults().enabled;
            } else {
                equals = true;
            }
            // AdSdkCore.setComponents must have run first; before that getAppInfo returns null and
            // the builder call throws.
            AppInfo appInfo = adSdkCore.getAppInfo();
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(settingsSource != null ? settingsSource.getPlacementKey() : null)
                    .useTextureView(false)
                    .appName(appInfo.getPackageName())
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .directDownloadNetworkType(4, 1)
                    .supportMultiProcess(equals)
                    .debug(true)
                    .build();
            TTAdSdk.init(appInfo.getContext(), config);
            initDone = true;
        }
        return TTAdSdk.getAdManager();
    }
}
