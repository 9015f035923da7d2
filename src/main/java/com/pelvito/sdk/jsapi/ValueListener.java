package com.pelvito.sdk.jsapi;

/**
 * Description : value callback listener
 */
public interface ValueListener {
    /**
     * Passed to ClientListener.loadAd to report the start and progress of a load.
     */
    void onStart();
    void onProgress(int progress);
}
