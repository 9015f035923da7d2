/*
 * Implements StatsReporter by writing debug log lines tagged NotificationProxy with the push id;
 * nothing else is recorded or sent.
 */
package com.melratec.game.main.bridge;

import com.drarivik.log.AppLog;

import ks.cm.antivirus.notification.internal.api.StatsReporter;

public final class NotificationReporter implements StatsReporter {
    public void reportNotificationShow(String pushId) {
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationShow");
    }

    @Override
    public void recordClicked(String pushId) {
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationClick");
    }

    @Override
    public void recordDismissed(String pushId) {
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationRemove");
    }

    @Override
    public void recordAutoDismissed(String pushId) {
        // Automatic and user dismissal log the same text, so the log cannot tell them apart.
        AppLog.debug("NotificationProxy", "fcm report:pushId" + pushId + ",reportNotificationRemove");
    }
}
