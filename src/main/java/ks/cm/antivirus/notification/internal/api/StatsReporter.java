package ks.cm.antivirus.notification.internal.api;

/**
 * Receives the notification statistics: each call names the policy of the notification that
 * was clicked, dismissed by the user or dismissed automatically.
 */
public interface StatsReporter {
    void recordClicked(String name);

    void recordDismissed(String name);

    void recordAutoDismissed(String name);
}
