package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonObject;

public final class ZenvoVikRepository$9 implements Response.Listener {

    final ZenvoVikRepository repository;
    final ResultCallback callback;

    public ZenvoVikRepository$9(final ZenvoVikRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onResponse(final Object response) {
        final JsonObject json = (JsonObject) response;
        if (json != null) {
            try {
                final int code = json.get("code").getAsInt();
                final String message = json.get("msg").getAsString();

                // Only ErrorCodes.CODE_OK counts as success, and onSuccess receives the whole JSON
                // object.
                if (code == ErrorCodes.CODE_OK) {
                    this.callback.onSuccess(json);
                } else {
                    this.callback.onError(code, message);
                }
            } catch (final Exception ignore) {

            }
        }
    }
}
