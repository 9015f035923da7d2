/*
 * Volley success listener that hands the reply, cast to JsonObject, straight to
 * ResultCallback.onSuccess without reading any code field. A null reply reaches onSuccess as null.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonObject;

public final class CoinMallQualifyCallback implements Response.Listener {

    final ZenvoVikRepository repository;
    final ResultCallback callback;

    public CoinMallQualifyCallback(final ZenvoVikRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }


    @Override
    public final void onResponse(Object obj) {

        // A reply of any other type throws ClassCastException here, before the callback is
        // reached.
        JsonObject jsonObject = (JsonObject) obj;

        this.callback.onSuccess(jsonObject);

    }
}
