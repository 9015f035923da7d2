package ks.cm.antivirus.notification.internal.core;

import ks.cm.antivirus.notification.internal.api.PolicyConfig;

/**
 * The settings of a policy that has no cloud config: records are kept for one day.
 */
public class DefaultPolicyConfig implements PolicyConfig {

    public static final long DEFAULT_EXPIRE_DURATION = 24L * 60 * 60 * 1000;

    protected final int policy;

    public DefaultPolicyConfig(int policy) {
        this.policy = policy;
    }

    @Override
    public long getExpireDuration() {
        return DEFAULT_EXPIRE_DURATION;
    }
}
