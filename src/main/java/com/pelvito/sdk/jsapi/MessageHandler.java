/*
 * Receives each registered bridge call with its name, payload and reply callback.
 */
package com.pelvito.sdk.jsapi;

public interface MessageHandler {
    void handle(String handlerName, String data, com.github.lzyzsd.jsbridge.CallBackFunction callback);
}
