package com.cmcm.ad.adhandlelogic.callbacks;

import com.cmcm.ad.engine.ad.state.AdContext;
import com.cmcm.ad.engine.ad.state.AdSettings;

/**
 * Receives the ad settings together with the request state they belong to.
 */
public interface AdResultCallback {
	/** method to be called with the ad settings and its state. */
	public void onResult(AdSettings adInfo, AdContext state);
}
