package com.melratec.game.main.page.match;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melratec.game.security.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * Watches CONNECTIVITY_ACTION while the match page waits for an opponent and shows the
 * network-unavailable popup when the connection drops. The activity is held weakly.
 */
final class NetworkStateReceiver extends BroadcastReceiver {
    private final WeakReference<Activity> activityRef;

    NetworkStateReceiver(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            NetworkUtils.showNetworkUnavailablePopup(activity);
        }
    }
}
