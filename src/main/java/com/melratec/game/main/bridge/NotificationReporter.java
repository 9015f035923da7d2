package com.melratec.game.main.bridge;

import com.drarivik.log.AppLog;

import ks.cm.antivirus.notification.internal.report.NotificationReportListener;

/**
 * Only logs at debug level; nothing is forwarded. A null pushId prints as "null".
 */
public final class NotificationReporter implements NotificationReportListener {
    @Override
    public void reportNotificationShow(String pushId) {
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationShow");
    }

    @Override
    public void reportNotificationClick(String pushId) {
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationClick");
    }

    @Override
    public void reportNotificationRemove(String pushId) {
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationRemove");
    }
}
