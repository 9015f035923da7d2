package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK (not served): loads the local store into memory at start.
 */
public final class CloudConfigLoader {

    private static final CloudConfigLoader INSTANCE = new CloudConfigLoader();

    private CloudConfigLoader() {
    }

    public static CloudConfigLoader getInstance() {
        return INSTANCE;
    }

    public void load() {
        ConfigDataStore store = ConfigDataStore.getInstance();
        store.reload();
        CloudConfigUpdater.getInstance().markLoaded(store.getVersion());
    }
}
