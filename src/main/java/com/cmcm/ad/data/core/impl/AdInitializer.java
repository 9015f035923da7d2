/*
 * Sets up AdSdk in a fixed order. It marks the SDK configured, turns off verbose logging, attaches
 * the app context, and initializes it with an app id string and the host's version name. It then
 * resets the timeout, tags the session with the given appId and calls shutdown. init is static, so
 * it does not need the getInstance singleton.
 */
package com.cmcm.ad.data.core.impl;

import android.content.Context;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AdSdk;

public class AdInitializer {
    private static volatile AdInitializer instance;

    public static AdInitializer getInstance() {
        if (instance == null) {
            synchronized (AdInitializer.class) {
                if (instance == null) {
                    instance = new AdInitializer();
                }
            }
        }
        return instance;
    }

    private AdInitializer() {}

    public static void init(String appId) {
        AdSdkCore.getInstance().getAppInfo();
        AdSdk.markConfigured();
        AdSdkCore.getInstance().getAppInfo();
        AdSdk.disableVerboseLogging();
        AdSdk.attachContext(AdSdkCore.getInstance().getAppInfo().getContext());
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        AdSdkCore.getInstance().getSettingsSource();
        AdSdk.init(context, "YOUR_APP_ID", AdSdkCore.getInstance().getAppInfo().getVersionName());
        AdSdk.resetTimeout();
        AdSdk.setSessionTag(appId);
        AdSdk.shutdown();
    }
}
