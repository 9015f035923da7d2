package com.pelvito.sdk.jsapi;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Answers the page's promotion-data request (actionLoadPromotData). The registered marker
 * client carries no promotion data, so the page is told "0" (none).
 */
final class DelayedTaskHolder {

    DelayedTaskHolder(JsBridgeHandler handler, CallBackFunction callback) {
        handler.sendResult(callback, "0");
    }
}
