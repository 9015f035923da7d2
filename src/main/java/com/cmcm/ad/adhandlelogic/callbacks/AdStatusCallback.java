package com.cmcm.ad.adhandlelogic.callbacks;

import com.cmcm.ad.engine.ad.state.AdSettings;

/**
 * Reports an integer state for the given ad settings.
 */
public interface AdStatusCallback {
	/** callback to be called with a state value. */
	public void onStatus(AdSettings adInfo, int state);
}
