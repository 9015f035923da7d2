/*
 * Creates an AdSession for a given placement id.
 */
package com.cmcm.ad.data.core.api;

public interface AdSessionFactory {
    public AdSession createSession(String placementId);
}
