package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the cloud-config SDK (not served): on the data-change broadcast, this process
 * reads the local store again.
 */
public final class CloudDataChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CloudConfigUpdater.ACTION_DATA_CHANGE.equals(intent.getAction())) {
            ConfigDataStore.getInstance().reload();
        }
    }
}
