package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the cloud-config SDK (not served): when the device locale changes, values may
 * differ, so the config is pulled again.
 */
public final class EnvChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            CloudConfigUpdater.getInstance().pullConfig();
        }
    }
}
