package ks.cm.antivirus.notification.internal.core;

import ks.cm.antivirus.notification.internal.api.PolicyConfig;

import org.json.JSONObject;

/**
 * Reads a policy's cloud config (the JSON of "notification_cfg" / "noti_category_<policy>").
 */
public final class PolicyConfigParser {

    /** Key of the record lifetime in ms. */
    public static final String KEY_EXPIRE_DURATION = "expire_duration";

    private PolicyConfigParser() {
    }

    /**
     * @throws IllegalArgumentException when the config has no lifetime
     */
    public static PolicyConfig parse(int policy, JSONObject config) {
        if (config == null || !config.has(KEY_EXPIRE_DURATION)) {
            throw new IllegalArgumentException("policy " + policy + ": no " + KEY_EXPIRE_DURATION);
        }
        final long expireDuration = config.optLong(KEY_EXPIRE_DURATION);
        return new DefaultPolicyConfig(policy) {
            @Override
            public long getExpireDuration() {
                return expireDuration;
            }
        };
    }
}
