/*
 * Registers a notification channel with the given id, name and importance through
 * NotificationManager; NotificationChannel exists only on API 26 and later, so callers must check
 * the SDK level first.
 */
package com.cmcm.ad.downloader.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationChannels {

    static public void createChannel(Context context, String channelId, String channelName, int level) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, level);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
