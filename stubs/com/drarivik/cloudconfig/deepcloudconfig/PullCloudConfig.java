package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;

/**
 * Stand-in for the cloud-config SDK (not served): where the config service would be asked for
 * new values. The app builds versionUrl from host, product and path; the stand-in keeps its
 * values in the local store (ConfigDataStore) and reads them from there.
 */
public final class PullCloudConfig {

    private static final PullCloudConfig INSTANCE = new PullCloudConfig();

    public Context context;
    public String host = "https://cloudcfg.example/";
    public String path = "/config/version";
    public String versionUrl;
    public volatile boolean initialized;

    private PullCloudConfig() {
    }

    public static PullCloudConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The version as it goes into the query: "2.2.2" stays "2.2.2", nothing gives "0".
     */
    public static String formatVersion(String version) {
        return version == null || version.length() == 0 ? "0" : version.trim();
    }
}
