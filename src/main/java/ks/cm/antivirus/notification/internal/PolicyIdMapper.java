package ks.cm.antivirus.notification.internal;

/**
 * Maps a notification id to the policy it was sent under, as NotificationStore recorded it.
 */
public final class PolicyIdMapper {

    private static final PolicyIdMapper INSTANCE = new PolicyIdMapper();

    private PolicyIdMapper() {
    }

    public static PolicyIdMapper getInstance() {
        return INSTANCE;
    }

    /**
     * 0 when the id is not a number or no record of it is kept.
     */
    public int getPolicyId(String notificationId) {
        int id;
        try {
            id = Integer.parseInt(notificationId);
        } catch (NumberFormatException e) {
            return 0;
        }
        NotificationStore.SentRecord record = NotificationStore.SingletonHolder.INSTANCE.records.get(id);
        return record == null ? 0 : record.policy;
    }
}
