package com.pelvito.sdk.support;

/**
 * Description : use for game rank
 */
public interface SupportChecker {
    /**
     * SdkRegistry keeps one in supportChecker; it may be left null.
     */
    boolean isSupported();
}
