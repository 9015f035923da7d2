package com.melratec.game.net.api.callback;

import com.melratec.game.core.net.model.ApiResponse;

/**
 * Result of one API call: the parsed reply, or an error code (0 for a transport or HTTP failure).
 */
public interface ResponseCallback {

    void onResponse(ApiResponse response);

    void onFailure(int code);
}
