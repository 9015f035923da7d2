package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonObject;

public final class CoinMallClient$2 implements Response.Listener {
    final CoinMallClient val$client;
    final ResultCallback val$callback;

    public CoinMallClient$2(CoinMallClient coinMallClient, ResultCallback resultCallback) {
        this.val$client = coinMallClient;
        this.val$callback = resultCallback;
    }

    @Override
    public final void onResponse(Object obj) {
        JsonObject response = (JsonObject) obj;
        if (response != null) {
            try {
                int code = response.get("code").getAsInt();
                String msg = response.get("msg").getAsString();
                if (code == ErrorCodes.CODE_OK) {
                    this.val$callback.onSuccess(response);
                } else {
                    this.val$callback.onError(code, msg);
                }
            } catch (Exception e) {
            }
        }
    }
}
