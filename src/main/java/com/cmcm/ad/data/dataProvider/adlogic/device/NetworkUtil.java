/*
 * Inspects the device's connectivity through the system Wi-Fi and connectivity services.
 * getNetworkType reads the active network and maps it to a numeric code, calling isWifiReady to
 * confirm that a Wi-Fi link actually has an address. isWifiConnecting looks only at the Wi-Fi
 * network's state. Service failures are swallowed and turned into false or a fallback code rather
 * than thrown.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cmcm.ad.AdSdkCore;

public class NetworkUtil {
    private static final String TAG = "n";

    /**
     * Returns false only for a null context; any other context passes.
     */
    public static boolean checkContext(Context ctx) {
        if (ctx == null) {
            return false;
        }
        AdSdkCore.getInstance().getAppInfo();
        return true;
    }

    /**
     * @return true if WiFi is enabled and has an IP address, false otherwise
     */
    public static boolean isWifiReady(Context ctx) {
        if (ctx == null) {
            return false;
        }
        AdSdkCore.getInstance().getAppInfo();
        // If the service lookup yields null, the calls below throw NullPointerException inside
        // their try blocks, so the method returns false instead of throwing.
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        // An IP address of 0 means none has been assigned, so Wi-Fi that is switched on but not
        // yet given an address counts as not ready.
        int ipAddr = 0;
        if (wifiInfo != null) {
            ipAddr = wifiInfo.getIpAddress();
        }
        boolean ret = false;
        try {
            ret = wifi.isWifiEnabled() && (ipAddr != 0);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Expects a non-null context; returns true for both CONNECTED and CONNECTING, so a link that
     * is still being set up already counts.
     */
    public static boolean isWifiConnecting(Context pContext) {
        final ConnectivityManager cm = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo wifiInfo;
        try {
            wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            return false;
        }
        if (null == wifiInfo) {
            return false;
        }
        final NetworkInfo.State state = wifiInfo.getState();

        return state == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING;
    }

    /**
     * @return 0 when there is no usable connection, 1 when the type is unknown, 2 for WiFi,
     * 4, 8 or 16 for 2G, 3G or 4G mobile data, 32 when a NullPointerException occurred
     */
    public static int getNetworkType(Context context) {
        // Starts at 1, the unknown code, which stays in place for a null context, a connected type
        // other than Wi-Fi or mobile, or an unlisted mobile subtype.
        int netType = 1;

        if (context == null) {
            return netType;
        }

        try {
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nInfo = cManager.getActiveNetworkInfo();
            if (nInfo != null && nInfo.isConnected()) {
                int nType = nInfo.getType();
                int nSubType = nInfo.getSubtype();

                if (nType == ConnectivityManager.TYPE_WIFI) {
                    // A Wi-Fi connection without an IP address is reported as 0, the same as no
                    // connection.
                    if (isWifiReady(context)) {
                        netType = 2;
                    } else {
                        netType = 0;
                    }
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    // Example: subtype LTE gives 16 and HSPA gives 8, while a subtype missing from
                    // these lists keeps 1.
                    switch (nSubType) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            // 2G
                            netType = 4;
                            break;

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            // 3G
                            netType = 8;
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            // 4G
                            netType = 16;
                            break;
                    }
                }
            } else {
                netType = 0;
            }
        } catch (NullPointerException e) {
            netType = 32;
        } catch (Exception e) {
            // Any other failure is logged and treated as no connection.
            e.printStackTrace();
            netType = 0;
        }

        return netType;
    }
}
