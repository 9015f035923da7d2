package ks.cm.antivirus.notification.internal.core;

/**
 * Watches the notification with the given id; NotificationController reports that
 * notification's click and dismiss events for the observers registered with it.
 */
public class NotificationObserver {
    public int id;

    public NotificationObserver(int id) {
        this.id = id;
    }
}
