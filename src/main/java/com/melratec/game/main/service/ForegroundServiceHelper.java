/*
 * Starts a service in one of two ways, depending on the Android version and the process importance
 * check below. On Android 8.0 and above, when isAppInForeground returns true, the requested intent
 * is wrapped as an extra and TransformService is started as a foreground service. In every other
 * case the intent goes to startService unchanged, and any exception becomes a null result.
 */
package com.melratec.game.main.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.sdk.GameSdk;

import java.util.List;

/**
 * Android 8.0以上，启动前台服务的帮助类
 */

public final class ForegroundServiceHelper {

    /**
     * Synchronized on the class, so concurrent callers start services one at a time.
     */
    public static synchronized ComponentName startServiceCompat(Context context, Intent intent) {
        ComponentName componentName;
        try {
            //8.0以后，app处于前台启动service直接使用startService，保活服务直接使用startForegroundService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && isAppInForeground(GameSdk.getInstance().appContext)) {
                //启动一个透传的保活服务
                Intent foreground = new Intent(context, TransformService.class);
                // The original intent travels as a Parcelable extra; TransformService has to read
                // it under this exact key.
                foreground.putExtra("extra_transform_intent", intent);
                componentName = context.startForegroundService(foreground);
            } else {
                componentName = context.startService(intent);
            }
        } catch (Exception ex) {
            // Null, as startService itself returns when no service was found, tells the caller
            // that nothing was started.
            componentName = null;
            ex.printStackTrace();
        }
        return componentName;
    }

    /**
     * 当前进程的 importance 不低于 IMPORTANCE_BACKGROUND（已退到后台）时返回 true
     */
    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // Only the entry whose pid equals this process's pid is checked; if the list holds no
            // such entry, the result stays false.
            for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                if (process.pid == pid) {
                    int currentAppImportance = process.importance;
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (currentAppImportance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                        isInForeground = true;
                        break;
                    }
                }
            }
        }
        return isInForeground;
    }
}
