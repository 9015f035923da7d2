/*
 * Lazily creates one shared holder whose constructor builds the AdActionHandler, using
 * double-checked locking on the class with a volatile field so concurrent first calls get one
 * instance.
 */
package com.cmcm.ad.adhandlelogic;

import com.cmcm.ad.adhandlelogic.impls.AdActionHandler;

/**
 * 持有AdActionHandler的单例
 */

public class AdHandleLogicManager {

	private static volatile AdHandleLogicManager instance;
	public AdActionHandler handler = null;

	private AdHandleLogicManager() {
		this.handler = new AdActionHandler();
	}

	public static AdHandleLogicManager getInstance() {
		if (instance == null) {
			synchronized (AdHandleLogicManager.class) {
				if (instance == null) {
					instance = new AdHandleLogicManager();
				}
			}
		}
		return instance;
	}
}
