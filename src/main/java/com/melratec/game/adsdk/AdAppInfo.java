/*
 * Supplies the ad library with a fixed package name and version string. The running application
 * instance serves as the context.
 */
package com.melratec.game.adsdk;

import android.content.Context;

import com.cmcm.ad.engine.ad.config.AppInfo;
import com.melratec.game.main.app.MelraTecApplication;

public final class AdAppInfo implements AppInfo {
    @Override
    public final String getPackageName() {
        return "com.melratec.game.cn";
    }

    @Override
    public final String getVersionName() {
        return "66666666";
    }

    @Override
    public final Context getContext() {
        return MelraTecApplication.getInstance();
    }
}
