/*
 * Answers connectivity questions through ConnectivityManager and TelephonyManager: whether any
 * network is up, and a small code for the current network. isNetworkAvailable delegates to
 * hasNetworkConnection, which on MIUI first consults the sticky connectivity broadcast.
 * getNetworkType and getNetworkTypeCode both map to 1 for Wi-Fi and 2, 3, 4 for successive mobile
 * generations, but take the mobile type from different sources and use different fallbacks. isWifi
 * builds on getNetworkTypeCode.
 */
package com.alterel.security.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class NetworkUtil {

    private static boolean  cachedConnected   = false;
    private static long     lastCheckTime     = 0;
    public static  float    signalStrength    = -126;

    public static boolean isNetworkAvailable(Context ctx) {
        return hasNetworkConnection(ctx);
    }

    private static boolean hasNetworkConnection(Context ctx) {
        // On MIUI the sticky broadcast is consulted first; if it gives no answer, the
        // ConnectivityManager checks below still run.
        if (MiuiHelper.isMiui()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            Intent micIntent = null;
            try {
                // A null receiver just returns the last sticky connectivity broadcast
                micIntent = ctx.registerReceiver(null, filter);
            } catch (SecurityException e) {
            }

            // noConnectivity true means offline, so it is inverted; without the extra nothing is
            // assumed and the code falls through.
            if (micIntent != null && micIntent.hasExtra("noConnectivity")){
                return !micIntent.getBooleanExtra("noConnectivity", false);
            }
        }

        // Without a context there is nothing to query, so the result is offline.
        if (null == ctx) {
            return false;
        }

        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            Log.w("NetworkUtil", "IsNetworkAvailable: " + e.getMessage());
        }

        // A failed getSystemService leaves cm null, which is reported as offline.
        if (null == cm) {
            return false;
        }

        try {
            NetworkInfo info = null;

            // Mobile and Wi-Fi each count while still CONNECTING, so a network that is only coming
            // up already reports as available; the active network, checked last, must be fully
            // connected.
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)) {
                return true;
            }

            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)) {
                return true;
            }

            info = cm.getActiveNetworkInfo();
            return (info != null) && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns 1 for Wi-Fi, 2 to 4 by the telephony network type, 5 for an unknown type, and 0 when
     * there is no active network, the type is unlisted, or an exception is thrown.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (null != info) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Wi-Fi is decided from the active network alone, before any telephony
                        // lookup.
                        return 1;
                    } else {
                        TelephonyManager teleMgr = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (null != teleMgr) {
                            // Every active network other than Wi-Fi is classified by the radio
                            // type here; e.g. an active ethernet link while the radio reports LTE
                            // gives 4.
                            int type = teleMgr.getNetworkType();
                            switch (type) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    return 2;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    return 3;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    return 4;
                                // An unknown type gives 5 here, while getNetworkTypeCode leaves
                                // such a subtype at 10.
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    return 5;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is printed and the method falls through to 0.
            ex.printStackTrace();
        }
        return 0;
    }

    public static byte getNetworkTypeCode(Context ctx) {
        // 10 remains for ethernet, WiMAX and other non-mobile, non-Wi-Fi types, for unlisted
        // mobile subtypes and on any exception; 0 is used only when there is no active network.
        int networkType = 10;

        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info != null) {
                // The five mobile connection types share one subtype mapping.
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        // The subtype comes from the active NetworkInfo itself, unlike
                        // getNetworkType, which asks TelephonyManager.
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkType = 2;
                                break;

                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkType = 3;
                                break;

                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = 4;

                            // The LTE case falls into default, which only breaks, so 4 is kept.
                            default:
                                break;
                        }
                        break;

                    case ConnectivityManager.TYPE_WIFI:
                        networkType = 1;
                        break;

                    case ConnectivityManager.TYPE_ETHERNET:
                    case ConnectivityManager.TYPE_WIMAX:
                    default:
                        break;
                }
            } else {
                networkType = 0;
            }
        } catch (Exception e) {
            Log.w("NetworkUtil", "getNetworkType: " + e.getMessage());
        } catch (Error e) {
            Log.w("NetworkUtil", "getNetworkType: " + e.getMessage());
        }

        // Every possible value lies between 0 and 10, so the cast to byte loses nothing.
        byte ret = (byte)networkType;

        return ret;
    }

    public static boolean isWifi(Context ctx) {
        int type = getNetworkTypeCode(ctx);
        // Only an active Wi-Fi network gives 1; failures give 10, so they read as false.
        return type == 1;
    }
}
