package ks.cm.antivirus.notification.internal.core.state;

/**
 * Hooks NotificationStore calls after its sent-notification records are saved and changed.
 * Nothing in the app keeps state derived from those records, so there is nothing to bring in
 * line; the hooks mark the points where such state would be refreshed.
 */
public final class PolicyStateSync {

    private PolicyStateSync() {
    }

    public static void onRecordsSaved() {
    }

    public static void onRecordsChanged() {
    }
}
