package ks.cm.antivirus.notification.internal.api;

/**
 * The settings of one notification policy.
 */
public interface PolicyConfig {
    /**
     * How long (ms) a sent notification's record is kept; zero or less keeps it for good.
     */
    long getExpireDuration();
}
