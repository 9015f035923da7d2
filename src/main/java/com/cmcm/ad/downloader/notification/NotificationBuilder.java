/*
 * Builds ongoing download notifications on custom RemoteViews layouts, switching to alternative
 * layouts when MiuiUtils.isMiui() is true. Both builders use the "download" channel id, which on
 * Android 8 and later must already be registered, for example through
 * NotificationChannels.createChannel. The views are filled in on notification.contentView after
 * build(). FLAG_ONGOING_EVENT together with FLAG_NO_CLEAR stops the user from dismissing them, so
 * they stay up until cancelled by id.
 */
package com.cmcm.ad.downloader.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.utils.rom.MiuiUtils;
import com.melratec.game.cn.R;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public final class NotificationBuilder {
    private static int launcherIcon = R.mipmap.ic_launcher;

    static {
        AdSdkCore.getInstance().getSettingsSource();
    }

    public static Notification buildDownloadNotification(Context context, String title, String detail) {

        // Shows the title and detail lines of the multi-download layout, both forced visible.
        int downloadLayout = R.layout.market_sjk_multi_download_notification;
        if (MiuiUtils.isMiui()) {
            downloadLayout = R.layout.market_xiaomi_sjk_multi_download_notification;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download")
                .setCustomContentView(new RemoteViews(context.getPackageName(), downloadLayout))
                .setSmallIcon(R.drawable.market_download);
        Notification notification = builder.build();

        notification.contentView.setViewVisibility(R.id.tv_detail, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.appname, View.VISIBLE);
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notification.contentView.setTextViewText(R.id.appname, title);
        notification.contentView.setTextViewText(R.id.tv_detail, detail);

        return notification;
    }

    public static Notification buildProgressNotification(Context context, String title, int progress, String remainDetail) {

        //升级的布局
        int updateLayout = R.layout.market_sjk_upgrade_notification;
        if (MiuiUtils.isMiui()) {
            updateLayout = R.layout.market_xiaomi_sjk_upgrade_notification;
        }

        String appName = context.getResources().getString(
                R.string.market_app_downloading, title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download")
                .setCustomContentView(new RemoteViews(context.getPackageName(), updateLayout))
                .setSmallIcon(R.drawable.market_download)
                .setTicker(appName);

        Notification notification = builder.build();

        notification.contentView.setProgressBar(R.id.downprogressBar, 100, progress, false);
        notification.contentView.setTextViewText(R.id.tv_progress, "" + progress + "%");
        notification.contentView.setTextViewText(R.id.tv_time_top, remainDetail);
        notification.contentView.setViewVisibility(R.id.progress_layout, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.tv_detail, View.GONE);
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notification.contentView.setTextViewText(R.id.appname, appName);
        // tv_time_top ends up showing the build time as a clock string, and the bottom time view
        // is hidden.
        notification.contentView.setTextViewText(R.id.tv_time_top, formatTime(context, System.currentTimeMillis()));
        notification.contentView.setViewVisibility(R.id.tv_time_top, View.VISIBLE);
        notification.contentView.setViewVisibility(R.id.tv_time_bottom, View.GONE);

        return notification;
    }

    /**
     * Formats a millisecond timestamp to match the device's 24-hour setting. "%tH:%tM" gives, for
     * example, "14:05"; otherwise "%Tp %tI:%tM" gives an upper-case day-period marker in the
     * default locale followed by a 12-hour time such as "PM 02:05". Any Exception yields an empty
     * string; other throwables are rethrown after the formatter is closed.
     */
    private static String formatTime(Context context, long time) {
        Formatter formatter = new Formatter();
        String timeText = "";
        try {
            Calendar instance = Calendar.getInstance(Locale.CHINESE);
            instance.setTimeInMillis(time);
            if (DateFormat.is24HourFormat(context)) {
                timeText = formatter.format("%tH:%tM", instance, instance).toString();
                if (formatter != null) {
                    formatter.close();
                }
                return timeText;
            }

            timeText = formatter.format("%Tp %tI:%tM", instance, instance, instance).toString();
            if (formatter != null) {
                formatter.close();
            }
            return timeText;
        } catch (Exception e) {
            if (formatter != null) {
                formatter.close();
            }
        } catch (Throwable t) {
            if (formatter != null) {
                formatter.close();
            }
            throw t;
        }
        return timeText;
    }
}
