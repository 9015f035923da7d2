package com.cmcm.ad;

import com.bytedance.sdk.openadsdk.i;
import com.bytedance.sdk.openadsdk.j;
import com.bytedance.sdk.openadsdk.m;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;
import com.cmcm.ad.engine.ad.config.AppInfo;

/**
 * Provides config for ad.
 */
public final class AdSdkProvider {
    private static volatile boolean initDone;

    /**
     * Builds and applies the config once. Later calls only return m.a().
     */
    public static j getAdSdkConfig() {
        if (!initDone) {
            // AdSdkCore.setComponents must have run, since the app info and settings source are
            // read here.
            AdSdkCore adSdkCore = AdSdkCore.getInstance();
            boolean equals;
            AdSettingsSource settingsSource = adSdkCore.getSettingsSource();
            // The enabled flag defaults to true when there is no settings source.
            if (settingsSource != null) {
                settingsSource.getDefaults();
                equals = settingsSource.getDefaults().enabled;
            } else {
                equals = true;
            }
            AdSdkCore adSdkCore2 = AdSdkCore.getInstance();
            AppInfo appInfo = adSdkCore2.getAppInfo();
            i.a_2 builder = new i.a_2();
            builder.a = settingsSource.getPlacementKey();
            builder.m = false;
            builder.b = appInfo.getPackageName();
            builder.h = 1;
            builder.i = true;
            builder.k = true;
            builder.l = new int[] {4, 1};
            builder.n = equals;
            builder.j = true;
            // Every builder field is copied, including c to g, which are left at their defaults
            // here.
            i config = new i((byte) 0);
            config.a = builder.a;
            config.b = builder.b;
            config.c = builder.c;
            config.d = builder.d;
            config.e = builder.e;
            config.f = builder.f;
            config.g = builder.g;
            config.h = builder.h;
            config.i = builder.i;
            config.j = builder.j;
            config.k = builder.k;
            config.l = builder.l;
            config.m = builder.m;
            config.n = builder.n;
            m.a(appInfo.getContext(), config);
            initDone = true;
        }
        return m.a();
    }
}
