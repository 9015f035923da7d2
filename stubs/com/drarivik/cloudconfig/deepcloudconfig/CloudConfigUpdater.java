package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.content.Intent;

import com.drarivik.cloudconfig.core.CloudConfigEnv;
import com.drarivik.cloudconfig.pref.CloudConfigPref;

/**
 * Stand-in for the cloud-config SDK (not served): a pull reads the local store again and, when
 * its version changed since the last pull or load, announces the new values with the
 * data-change broadcast that the app's processes listen for.
 */
public final class CloudConfigUpdater {

    public static final String ACTION_DATA_CHANGE =
            "com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange";

    private static final CloudConfigUpdater INSTANCE = new CloudConfigUpdater();

    private int announcedVersion = -1;

    private CloudConfigUpdater() {
    }

    public static CloudConfigUpdater getInstance() {
        return INSTANCE;
    }

    public int getVersion() {
        return ConfigDataStore.getInstance().getVersion();
    }

    synchronized void markLoaded(int version) {
        announcedVersion = version;
    }

    public synchronized void pullConfig() {
        CloudConfigPref.getInstance().putLong("last_request_version_time", System.currentTimeMillis());
        ConfigDataStore store = ConfigDataStore.getInstance();
        store.reload();
        int version = store.getVersion();
        if (version == announcedVersion) {
            return;
        }
        announcedVersion = version;
        Context context = CloudConfigEnv.getContext();
        if (context != null && CloudConfigEnv.isDataChangeEnabled()) {
            Intent intent = new Intent(ACTION_DATA_CHANGE);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
