/*
 * Stand-in for jsbridge's BridgeHandler (com.github.lzyzsd:jsbridge is not served): Java code
 * that answers a named call from the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
