/*
 * Static entry point that stores publisher credentials and, during init, wires up the shared
 * session, preference store, settings and context holder. In debug mode init also loads remote
 * config, keeps it as extra info and then starts the report scheduler. shutdown deactivates the
 * session and hands the publisher ID to the service, while the other methods read or toggle static
 * flags.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.ConfigLoader;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.ReportScheduler;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.SdkService;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.SdkSession;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.context.ContextHolder;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.settings.SettingsProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.prefs.SdkPrefsStore;

public abstract class AdSdk {

    protected static SdkSession session;

    public static boolean debugMode;

    private static Context appContext;
    private static String publisherId;
    private static String appKey;
    private static boolean verbose;
    private static boolean initialized;
    private static int timeout;
    private static boolean configured;
    private static boolean enabled = true;
    private static String extraInfo = "";

    public static void markConfigured() {
        configured = true;
    }

    /**
     * Throws before changing any state when pubId is null or empty; appKey is stored as given,
     * even when it is null.
     */
    public static void init(Context context, String pubId, String appKey) {
        if (TextUtils.isEmpty(pubId)) {
            throw new IllegalArgumentException("PublisherID cannot be null or empty");
        }
        AdSdk.appContext = context;
        AdSdk.publisherId = pubId;
        AdSdk.appKey = appKey;
        initialized = true;

        SdkSession session = SdkSession.getInstance();
        AdSdk.session = session;

        // configure
        session.context = context;
        session.publisherId = pubId;
        SdkPrefsStore.context = context;
        // Example: pubId 123 gives the preference name cms_adsdk_123.
        SdkPrefsStore.prefsName = String.format("%s_%s", "cms_adsdk", pubId);
        session.settings = SettingsProvider.load();
        session.holder = ContextHolder.get(session.context);

        // debugMode must be set before init for the config load to run; until its callback fires,
        // getExtraInfo returns an empty string.
        if (AdSdk.debugMode) {
            final ConfigLoader loader = ConfigLoader.getInstance();
            loader.callback = new ConfigLoader.ConfigLoadCallback() {
                @Override
                public final void onLoaded() {
                    AdSdk.extraInfo = loader.getConfig();
                    ReportScheduler.getInstance().start();
                }
            };
            loader.load();
        }


    }

    public static void shutdown() {
        // Does nothing when init has never run, because session is only assigned there.
        if (session != null) {
            session.setActive(false);
            SdkService.getInstance(session.context).start(session.publisherId);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static String getPublisherId() {
        return publisherId;
    }

    public static int getVersionCode() {
        // Needs appContext from init or attachContext; returns 0 when the package lookup fails.
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }

    }

    public static String getAppKey() {
        return appKey;
    }

    public static int getAppKeyAsInt() {
        int key = 0;
        try {
            // Example: "42" gives 42, while null or "12a" leaves the result at 0.
            key = Integer.parseInt(appKey);
        } catch (Exception e) { /* Do nothing */ }

        return key;
    }

    public static void resetTimeout() {
        // timeout stays 0 until this is called, and then holds 1000.
        timeout = 1000;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void enableVerboseLogging() {
        // Also sets SdkLog.verbose, which is what turns on SdkLog.log output.
        verbose = true;
        SdkLog.verbose = true;
    }

    public static void disableVerboseLogging() {
        verbose = false;
        SdkLog.verbose = false;
    }

    public static void setSessionTag(String tag) {
        SdkSession session = SdkSession.getInstance();
        session.tag = tag;
        // Sets the tag and clears useDefaultTag on the instance returned by
        // SdkSession.getInstance, not on the static session field.
        session.useDefaultTag = false;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static void attachContext(Context context) {
        // An already stored context is kept, so a context from init is not replaced; SdkService is
        // then set up with the stored one.
        if (appContext == null) {
            appContext = context;
        }
        SdkService.getInstance(appContext);
        SdkService.init();
    }

}
