/*
 * Thin wrapper over the SDK's request manager that stores the serialized sent-notification map
 * under the key "sent_noti".
 */
package ks.cm.antivirus.notification.internal;

import app.sdk.GameSdk;
import app.sdk.config.RequestManager;

import java.util.ArrayList;
import java.util.List;

public final class NotificationPrefs {
    public RequestManager prefs;
    static List<Integer> policyIds;

    private NotificationPrefs() {
        prefs = GameSdk.getInstance().requestManager;
    }

    /**
     * Every call builds a new wrapper around the same SDK request manager, so instances hold no
     * state of their own.
     */
    public static NotificationPrefs getInstance() {
        return new NotificationPrefs();
    }

    public final void saveSentNotifications(String jsonForm) {
        prefs.putString("sent_noti", jsonForm);
    }

    static {
        // The static list is filled once, when the class loads, in the order 2, 1, -1, -2.
        policyIds = new ArrayList<Integer>();
        policyIds.add(2);
        policyIds.add(1);
        policyIds.add(-1);
        policyIds.add(-2);
    }
}
