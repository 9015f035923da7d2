/*
 * Passed to registerSettings; notified when loading starts and when it fails, with a Counter.
 */
package com.cmcm.ad.engine.ad.load;

/**
 * 广告加载监听
 */
public abstract class AdLoadListener {

    public abstract void onStart();

    public abstract void onFailure(final Counter counter);
}
