/*
 * Holds one SDK-wide switch, ENABLED, which parses to true.
 */
package com.cmcm.ad;

/**
 * SDK Configuration
 */
public final class SdkConstants {

    public static final boolean ENABLED = Boolean.parseBoolean("true");

}
