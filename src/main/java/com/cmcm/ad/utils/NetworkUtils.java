/*
 * Answers connectivity questions through ConnectivityManager and WifiManager, and opens URLs in
 * other apps. The Wi-Fi checks first pass isAdEnvironmentReady, which requires only a non-null
 * context. Some checks count CONNECTING as connected, while others require isConnected. The URL
 * helpers build ACTION_VIEW intents and launch them through ActivityUtils.startActivitySafely,
 * sending Google Play links to the market opener first. The device identifier is cached in a
 * static field.
 */
package com.cmcm.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.util.ActivityUtils;

public final class NetworkUtils {

    public static String getDeviceId(Context context) {
        // Returns null for a null context. Otherwise it caches the first result of getDeviceId; a
        // null result leaves the cache null, so the next call queries again.
        if (context == null) {
            return null;
        }
        if (deviceId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            return deviceId;
        } else {
            return deviceId;
        }
    }
    
    public static boolean isWifiConnected(Context context) {
        if (!isAdEnvironmentReady(context)) {
            return false;
        }

        // Only the Wi-Fi network's own state matters, not whether it is the active network.
        // CONNECTING counts as connected, and any exception from the lookup yields false.
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return false;
        }
        NetworkInfo activeNetInfo = null;
        try {
            activeNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            return false;
        }
        if (activeNetInfo == null) {
            return false;
        }
        NetworkInfo.State state = activeNetInfo.getState();
        return ((state == NetworkInfo.State.CONNECTED) || (state == NetworkInfo.State.CONNECTING));
    }

    public static boolean isWifiReady(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }

        // 遵循广告SDK环境限制
        if (!isAdEnvironmentReady(context)) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }
        // An IP of 0 means no address has been assigned, so Wi-Fi must be both enabled and holding
        // an address. A failed connection-info query is treated as IP 0.
        int ip = (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
        try {
            result = wifiManager.isWifiEnabled() && (ip != 0);
        } catch (Exception e) {
        }
        return result;
    }

    /** 网络状态不为NONE */
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }

        try {
            // Mobile is checked first and returns true only when it is CONNECTED or CONNECTING;
            // otherwise the Wi-Fi state decides. An exception from either lookup is swallowed, and
            // that network is treated as down.
            NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobNetInfo != null) {
                NetworkInfo.State state = mobNetInfo.getState();
                if ((state == NetworkInfo.State.CONNECTED)
                        || (state == NetworkInfo.State.CONNECTING)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        try {
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo != null) {
                NetworkInfo.State state = wifiNetInfo.getState();
                return (state == NetworkInfo.State.CONNECTED)
                        || (state == NetworkInfo.State.CONNECTING);
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /** 当前活动网络为移动网络 */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires the active network to be connected and of mobile type, so an active Wi-Fi
        // connection gives false.
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean hasWifiOrMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network entries are matched by type name, ignoring case, and entries of any other type
        // are skipped. The method returns true on the first connected Wi-Fi or mobile entry.
        NetworkInfo info[] = cm.getAllNetworkInfo();
        if (info == null) {
            return false;
        }
        for (NetworkInfo anInfo : info) {
            if (anInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (anInfo.isConnected()) {
                    return true;
                }
            } else if (anInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (anInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true for any non-null context; fetching the app info does not change the answer.
     */
    public static boolean isAdEnvironmentReady(Context context) {
        if (context == null) {
            return false;
        }

        AdSdkCore.getInstance().getAppInfo();

        return true;
    }

    public static boolean isActiveNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = null;
        try {
            mNetworkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure while querying the active network is logged and treated as no connection.
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    public static boolean isGooglePlayUrl(String url) {
        // Matches by prefix only: Play web links over either scheme, and market: URIs.
        return !TextUtils.isEmpty(url) && (url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com") || url.startsWith("market:"));
    }

    /** 获取可以打开URL的应用(有优先级)，如果有的话直接打开 */
    public static boolean openUrlWithResolvedApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager pm = context.getPackageManager();
        // Lists the activities that can view the URL, using MATCH_DEFAULT_ONLY. The method returns
        // false and starts nothing when there are none.
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (infoList != null && infoList.size() > 0) {
            // more than one match: prefer a system app
            if (infoList.size() > 1) {
                ResolveInfo selectedInfo = null;

                for (ResolveInfo info : infoList) {
                    if (info == null) {
                        continue;
                    }
                    ApplicationInfo appinfo = info.activityInfo.applicationInfo;
                    boolean isSystemApp = appinfo != null
                            && (((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                            || ((appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                            != 0));

                    if (isSystemApp) {
                        selectedInfo = info;
                        break;
                    }
                }

                // If several activities match and none is a system app, the first one listed is
                // used. A single match is left unpinned, so the system resolves it.
                if (selectedInfo == null) {
                    selectedInfo = infoList.get(0);
                }
                intent.setClassName(selectedInfo.activityInfo.packageName,
                        selectedInfo.activityInfo.name);
            }

            // NEW_TASK is set unconditionally so the launch also works from a non-Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);
            return true;
        }
        return false;
    }

    /** 通过浏览器打开指定URL */
    public static void openUrl(Context context, String url) {
        if ((context == null) || TextUtils.isEmpty(url)) {
            return;
        }

        // 如果是Google Play的链接直接到Market打开
        if (isGooglePlayUrl(url)) {
            // Play links go to the market opener when ApkInstaller reports that it is available.
            // If it is unavailable, or the opener returns false, the link is opened with a plain
            // view intent instead.
            if (!ApkInstaller.isAvailable(context) || TextUtils.isEmpty(url)
                    || !ActivityUtils.openInMarket(url, context)) {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivitySafely(context, intent);
                }
            }
            return;
        }

        Intent goToMarket = new Intent();
        goToMarket.setAction(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse(url));
        // NEW_TASK is needed only when launching from a non-Activity context; from an Activity,
        // the new screen stays in the Activity's own task.
        if (!(context instanceof Activity)) {
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityUtils.startActivitySafely(context, goToMarket);
    }

    /**
     * Cache for the telephony device identifier, which stays null until a non-null value is read.
     */
    private static String deviceId;
}
