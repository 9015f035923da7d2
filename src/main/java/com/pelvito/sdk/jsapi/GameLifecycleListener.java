package com.pelvito.sdk.jsapi;

/**
 * Description : game lifecycle listener
 */
public interface GameLifecycleListener {
    /**
     * Passed to ClientListener.showAd; its calls follow start, pause, resume and stop.
     */
    void onStart();
    void onPause();
    void onResume();
    void onStop();
}
