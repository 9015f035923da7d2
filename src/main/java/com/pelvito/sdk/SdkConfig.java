package com.pelvito.sdk;

import java.util.Collection;
import java.util.HashSet;

/**
 * Settings of the H5 game SDK that the host may fill at start-up.
 */
public final class SdkConfig {

    /**
     * Names of the games allowed to start a purchase (actionLaunchPurchase); none by default.
     */
    public static Collection<String> gameNames = new HashSet<>();

    private SdkConfig() {
    }
}
