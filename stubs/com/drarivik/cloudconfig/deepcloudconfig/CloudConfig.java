package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK (not served): a readable dump of the values in use.
 */
public final class CloudConfig {

    private static final CloudConfig INSTANCE = new CloudConfig();

    private CloudConfig() {
    }

    public static CloudConfig getInstance() {
        return INSTANCE;
    }

    public String dumpConfig() {
        return ConfigDataStore.getInstance().dump();
    }
}
