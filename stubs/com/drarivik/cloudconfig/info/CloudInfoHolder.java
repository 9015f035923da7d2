package com.drarivik.cloudconfig.info;

import com.drarivik.cloudconfig.params.CloudConfigParams;

/**
 * Stand-in for the cloud-config SDK (not served): holds the app's CloudConfigParams.
 */
public final class CloudInfoHolder {

    private static CloudConfigParams provider;

    private CloudInfoHolder() {
    }

    public static void setInfoProvider(CloudConfigParams params) {
        provider = params;
    }

    public static CloudConfigParams getInfoProvider() {
        return provider;
    }

    /**
     * The app's version name.
     */
    public static String getVersion() {
        return provider == null ? "" : provider.getVersionName();
    }

    public static String getPackageName() {
        return provider == null ? "" : provider.getPackageName();
    }

    /**
     * The app's version code.
     */
    public static String getApkVersion() {
        return provider == null ? "" : provider.getVersionCode();
    }
}
