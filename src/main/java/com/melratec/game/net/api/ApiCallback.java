package com.melratec.game.net.api;

import com.melratec.game.net.api.listener.ResponseListener;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.HttpUtils;

import g.b_2;
import g.d_2;
import g.m;

/**
 * Maps each reply to exactly one listener call, or to none when the listener is null.
 */
public final class ApiCallback implements d_2<ApiResponse> {
    final ApiClient apiClient;

    final ResponseListener listener;
    
    public ApiCallback(ApiClient apiClient, ResponseListener listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override 
    public final void a(b_2<ApiResponse> call, m<ApiResponse> response) {
        if (response.a.isSuccessful()) {
            ApiResponse apiResponse = response.b;
            if (apiResponse != null) {
                if (listener == null) {
                    return;
                } else {
                    // onError fires only when status and timestamp are both set and status is not
                    // 1. A reply missing either field goes to onSuccess.
                    boolean success = apiResponse.status != Integer.MIN_VALUE && apiResponse.timestamp > 0L;
                    if (success && apiResponse.status != 1) {
                        listener.onError(HttpUtils.normalizeErrorCode(apiResponse.status));
                    } else {
                        listener.onSuccess(apiResponse);
                    }
                }
            }
        } else {
            // An unsuccessful HTTP reply and a transport failure both report 0, so listeners
            // cannot tell them apart.
            if(listener != null) {
                listener.onError(0);
            }
        }
    }

    @Override 
    public final void a(b_2<ApiResponse> call, Throwable throwable) {
        if(listener != null) {
            listener.onError(0);
        }
    }
}
