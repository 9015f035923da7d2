package com.cmcm.ad.adhandlelogic.callbacks;

import com.cmcm.ad.engine.ad.state.AdSettings;

/**
 * Notifies that the task for the given ad settings is done.
 */
public interface AdCompleteCallback {
	/** method to be called on task done. */
	public void onComplete(AdSettings adInfo);
}
