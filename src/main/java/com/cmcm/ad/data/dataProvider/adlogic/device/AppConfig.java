/*
 * Holds one fixed application ID as a compile-time constant, which is inlined wherever it is used.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

public final class AppConfig {

    public static final String appId = "3354108";

}
