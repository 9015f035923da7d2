/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * 0 no network, 1 mobile data, 2 Wi-Fi, 3 other.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
