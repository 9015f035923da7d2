/*
 * Retrofit callback that turns an ApiResponse result into one listener call: onResponse for
 * accepted bodies, or onFailure with a code otherwise. HTTP errors, missing bodies and transport
 * failures all report code 0, and a null listener makes every path do nothing.
 */
package com.melratec.game.net.api;

import com.melratec.game.net.api.callback.ResponseCallback;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.HttpUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiCallback implements Callback<ApiResponse> {
    final ApiClient apiClient;

    final ResponseCallback listener;
    
    public ApiCallback(ApiClient apiClient, ResponseCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override 
    public final void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (response.isSuccessful()) {
            ApiResponse apiResponse = response.body();
            if (apiResponse != null) {
                if (listener == null) {
                    return;
                } else {
                    // A body counts as checked only when status is not Integer.MIN_VALUE and
                    // timestamp is positive; e.g. status 3 with timestamp 100 goes to onFailure
                    // with normalizeErrorCode(3), while status 3 with timestamp 0 still reaches
                    // onResponse.
                    boolean success = apiResponse.status != Integer.MIN_VALUE && apiResponse.timestamp > 0L;
                    if (success && apiResponse.status != 1) {
                        listener.onFailure(HttpUtils.normalizeErrorCode(apiResponse.status));
                    } else {
                        listener.onResponse(apiResponse);
                    }
                }
            } else if (listener != null) {
                listener.onFailure(0);
            }
        } else {
            if(listener != null) {
                listener.onFailure(0);
            }
        }
    }

    @Override 
    public final void onFailure(Call<ApiResponse> call, Throwable throwable) {
        if(listener != null) {
            listener.onFailure(0);
        }
    }
}
