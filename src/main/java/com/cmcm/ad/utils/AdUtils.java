package com.cmcm.ad.utils;

import android.app.Application;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.engine.ad.config.AdSettingsSource;

/**
 * Process and switch helpers of the ad SDK.
 */
public final class AdUtils {
    private static String processName;

    /**
     * The name of this process, e.g. "com.melratec.game.cn" or "com.melratec.game.cn:download".
     */
    public static synchronized String getProcessName() {
        if (TextUtils.isEmpty(processName)) {
            processName = Application.getProcessName();
        }
        return processName;
    }

    /**
     * True in the app's main process (a name without a ":suffix").
     */
    public static boolean isMainProcess() {
        String name = getProcessName();
        return !TextUtils.isEmpty(name) && !name.contains(":");
    }

    /**
     * The SDK's own work (package receivers, download bookkeeping) runs in the main process.
     */
    public static boolean isEnabled() {
        return isMainProcess();
    }

    /**
     * True when ad code runs only in the main process, so third-party SDKs need no multi-process
     * support.
     */
    public static boolean isSingleProcess() {
        return isMainProcess();
    }

    /**
     * True in the download process, where the ad downloads run.
     */
    public static boolean isAdProcess() {
        String name = getProcessName();
        return !TextUtils.isEmpty(name) && name.endsWith(":download");
    }

    /**
     * The host's report switch; true before the SDK is set up.
     */
    public static boolean isReportEnabled() {
        AdSettingsSource source = AdSdkCore.getInstance().getSettingsSource();
        return source == null || source.getDefaults().reportEnabled;
    }

    public static int getChannel() {
        return AppChannelUtils.getChannelId();
    }
}
