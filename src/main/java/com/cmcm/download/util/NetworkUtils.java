/*
 * Reports connection state: whether Wi-Fi is connected or connecting, and an int code for the
 * active network from getNetworkType. That code is 2 for Wi-Fi with an enabled adapter and a
 * non-zero IP, and 0 for Wi-Fi without one or for no connected network. Mobile subtypes give 4, 8
 * or 16 from older standards up to LTE, 32 follows a NullPointerException, and 1 covers the rest.
 */
package com.cmcm.download.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    private static final String TAG = "h";

    /*
     * 获取Wifi连接状态，并判断Wifi是否有连接
     */
    @SuppressLint("MissingPermission")
    private static boolean isWifiActive(Context context) {
        // True only if Wi-Fi is enabled and the connection info reports a non-zero IP; exceptions,
        // including those from a missing WifiManager, leave the result false.
        if (context == null) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }

        int iIp = 0;
        if (info != null) {
            iIp = info.getIpAddress();
        }

        boolean wifiAvailable = false;
        try {
            wifiAvailable = wifiManager.isWifiEnabled() && iIp != 0;
        } catch (Exception e) {

        }

        return wifiAvailable;

    }

    /**
     * Return whether WiFi network is currently usable.
     */
    public static boolean isWifiNetworkConnected(Context context) {
        // Counts CONNECTING as usable, unlike DownloadFileUtils.isWifiConnected; a null Wi-Fi
        // NetworkInfo throws inside the try and gives false. context must be non-null.
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }

        NetworkInfo.State networkState = null;
        try {
            networkState = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Exception e) {
            return false;
        }
        if (networkState == null) {
            return false;
        }

        return networkState == NetworkInfo.State.CONNECTED
                || networkState == NetworkInfo.State.CONNECTING;
    }

    public static int getNetworkType(Context context) {
        // 1 is the result for a null context, connected types other than Wi-Fi and mobile, and
        // unknown mobile subtypes.
        int netType = 1;
        if (context == null) {
            return netType;
        }

        try {
            NetworkInfo netInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                int nType = netInfo.getType();
                int nSubType = netInfo.getSubtype();

                if (nType == ConnectivityManager.TYPE_WIFI) {
                    // A connected Wi-Fi network still yields 0 unless isWifiActive also sees an
                    // enabled adapter and an IP address.
                    if (isWifiActive(context)) {
                        return 2;
                    } else {
                        return 0;
                    }
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    switch (nSubType) {
                        // GPRS, EDGE, CDMA, iDEN and 1xRTT give 4; the HSPA and EV-DO families,
                        // eHRPD and UMTS give 8.
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return 4;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return 8;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return 8;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            // LTE = 4G
                            return 16;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:

                            return netType;
                    }
                } else {
                    return netType;
                }
            } else {
                netType = 0;
            }
        } catch (NullPointerException e) {
            // A NullPointerException, such as from a missing ConnectivityManager, gives 32; any
            // other exception gives 0.
            netType = 32;
        } catch (Exception e) {
            e.printStackTrace();
            netType = 0;
        }

        return netType;
    }
}
