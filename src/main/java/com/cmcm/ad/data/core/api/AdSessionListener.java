/*
 * Receives a session factory and the list of position ids.
 */
package com.cmcm.ad.data.core.api;

import java.util.List;

public interface AdSessionListener {
    public void onSession(AdSessionFactory factory);

    public void onIds(List<String> posIds);
}
