/*
 * Single-method contract that lets an object report whether it is ready.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

public interface Readiness {
    boolean isReady();
}
