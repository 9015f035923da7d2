/*
 * Loads ads from the given settings into a context, then signals completion through
 * LoaderCallback.onLoaded.
 */
package com.cmcm.ad.engine.ad.state;

/**
 * 广告加载
 */
public interface AdLoader {
    void load(AdSettings settings, AdContext context, LoaderCallback loaderCallback);

    interface LoaderCallback {
        void onLoaded();
    }
}
