/*
 * Creates and holds the JsBridgeHandler that performs one bridge's JS calls.
 */
package com.pelvito.sdk.jsapi;

public final class BridgeDelegate {
    JsBridgeHandler controller;

    public BridgeDelegate(WebViewBridge webViewBridge) {
        this.controller = new JsBridgeHandler(webViewBridge);
    }
}
