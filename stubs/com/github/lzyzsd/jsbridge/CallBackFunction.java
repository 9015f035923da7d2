/*
 * Stand-in for jsbridge's CallBackFunction (com.github.lzyzsd:jsbridge is not served): the reply
 * channel of one bridge call.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
