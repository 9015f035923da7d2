/*
 * Creates the tap intent for download notifications, and posts or cancels notifications by id
 * through the system NotificationManager, using the SDK's stored application context. Posting and
 * cancelling catch exceptions and report the outcome as a boolean.
 */
package com.cmcm.ad.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cmcm.ad.AdSdkCore;

public final class NotificationHelper {

    /**
     * 创建下载结果对应的 pendingIntent
     */
    public static PendingIntent createDownloadIntent() {
        // The activity is named by a class-name string and is resolved only when the intent fires.
        // SINGLE_TOP plus CLEAR_TOP reuse an existing instance instead of stacking a new one.
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent
        // with refreshed extras.
        Context applicationContext = AdSdkCore.getInstance().getAppInfo().getContext();
        Intent intent = new Intent();
        intent.setClassName(applicationContext, "com.alterel.adplugin.download.ui.AppDownloadManagerActivity");
        intent.putExtra("from", "DownloadingNotification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 显示下载结果 notification
     */
    public static boolean showNotification(Notification notification, int id) {
        if (notification == null) {
            return false;
        }

        NotificationManager notificationManager = (NotificationManager) AdSdkCore.getInstance().getAppInfo().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }

        // Below API 14, a notification without a contentIntent is given an empty one, which those
        // platform versions require.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && notification.contentIntent == null) {
            notification.contentIntent = PendingIntent.getActivity(AdSdkCore.getInstance().getAppInfo().getContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Returns false if notify throws.
        try {
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 清理指定 notification
     */
    public static boolean cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) AdSdkCore.getInstance().getAppInfo().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }

        // A missing manager and a failing cancel both return false.
        try {
            notificationManager.cancel(id);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
