package com.pelvito.sdk.availability;

/**
 * Description : tells whether a client feature is available
 */
public interface AvailabilityChecker {
    /**
     * WebClientHelper reads one from SdkRegistry, where it may be left null.
     */
    boolean isAvailable();
}
