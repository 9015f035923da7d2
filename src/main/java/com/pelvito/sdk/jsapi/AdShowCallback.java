package com.pelvito.sdk.jsapi;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Answers the page while an ad it asked for is shown: "2" when the ad starts and when it ends,
 * "1" on pause, and "0" on resume if it never started.
 */
final class AdShowCallback implements GameLifecycleListener {
    private final JsBridgeHandler handler;
    private final CallBackFunction callback;
    private boolean started = false;

    AdShowCallback(JsBridgeHandler handler, CallBackFunction callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        handler.sendResult(callback, "2");
        started = true;
    }

    @Override
    public void onPause() {
        handler.sendResult(callback, "1");
    }

    @Override
    public void onResume() {
        if (!started) {
            handler.sendResult(callback, "0");
        }
    }

    @Override
    public void onStop() {
        handler.sendResult(callback, "2");
    }
}
