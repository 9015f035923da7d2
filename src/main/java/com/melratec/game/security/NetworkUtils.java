package com.melratec.game.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.sdk.GameSdk;
import com.alterel.security.util.NetworkUtil;
import com.drarivik.log.AppLog;
import com.melratec.game.cn.R;

import java.util.Locale;

/**
 * Network state for the app's pages and reports, the "no network" tips, and the safe start of an
 * activity.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtil.isWifi(context);
    }

    /**
     * The current network type code (NetworkUtil.getNetworkType) of the app's context.
     */
    public static int getNetworkType() {
        return NetworkUtil.getNetworkType(GameSdk.getInstance().appContext);
    }

    /**
     * Language and country of the device, e.g. "zh_CN".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Whether each request's traffic is recorded (only while debug logging is on).
     */
    public static boolean shouldSampleRequest() {
        return AppLog.isDebugEnabled();
    }

    /**
     * Starts the activity of the intent; false when nothing can handle it or the start fails.
     * A context that is no Activity starts it in a new task.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void showNetworkUnavailablePopup(Activity activity) {
        showNetworkTipPopup(activity, activity.getString(R.string.network_unavailable_tip));
    }

    public static void showNetworkError(Activity activity) {
        showNetworkUnavailablePopup(activity);
    }

    public static void showNetworkTipPopup(Activity activity, String tip) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }
}
