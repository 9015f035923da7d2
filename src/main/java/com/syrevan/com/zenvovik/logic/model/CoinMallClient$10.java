package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CoinMallClient$10 implements Response.ErrorListener {
    final CoinMallClient val$client;
    final ResultCallback val$callback;

    public CoinMallClient$10(CoinMallClient coinMallClient, ResultCallback resultCallback) {
        this.val$client = coinMallClient;
        this.val$callback = resultCallback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.val$callback.onError(ErrorCodes.CODE_USER_CANCEL, CoinMallClient.networkErrorMsg);
    }
}
