/*
 * Gives the ad SDK a fixed app identity: the package name, the application instance as context, a
 * constant channel id and product id 1. It reports no plugin, returning null for both plugin name
 * and plugin context, and always reports itself enabled.
 */
package com.melratec.game.adconfig;

import android.content.Context;

import com.cmcm.ad.feed.core.config.AppInfo;
import com.melratec.game.main.app.MelraTecApplication;

/**
 * <tt>App 信息的具体定义</tt>
 */

public final class AdSdkConfig implements AppInfo {
    @Override
    public final String getPackageName() {
        return "com.melratec.game.cn";
    }

    @Override
    public final Context getContext() {
        return MelraTecApplication.getInstance();
    }
    @Override
    public final String getChannelId() {
        return "66666666";
    }

    @Override
    public final String getPluginName() {
        return null;
    }

    @Override
    public final Context getPluginContext() {
        return null;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int getProductId() {
        return 1;
    }
}
