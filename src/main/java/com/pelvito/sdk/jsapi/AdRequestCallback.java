package com.pelvito.sdk.jsapi;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Answers the page while an ad it asked for loads: "1" when the load starts, then the load's
 * result code as AdCodeMapper gives it ("1000", "1001" or "1002").
 */
final class AdRequestCallback implements ValueListener {
    private final JsBridgeHandler handler;
    private final CallBackFunction callback;

    AdRequestCallback(JsBridgeHandler handler, CallBackFunction callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        handler.sendResult(callback, "1");
    }

    @Override
    public void onProgress(int progress) {
        handler.sendResult(callback, AdCodeMapper.toResultCode(progress));
    }
}
