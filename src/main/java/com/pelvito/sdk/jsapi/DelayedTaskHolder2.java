package com.pelvito.sdk.jsapi;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Answers the page's login request (actionFBLogin) with what the registered login client holds:
 * its params as JSON, or "0" when it has none.
 */
final class DelayedTaskHolder2 {

    DelayedTaskHolder2(JsBridgeHandler handler, CallBackFunction callback) {
        Map<String, Object> params = handler.loginClient.getParams();
        handler.sendResult(callback, params == null ? "0" : new Gson().toJson(params));
    }
}
