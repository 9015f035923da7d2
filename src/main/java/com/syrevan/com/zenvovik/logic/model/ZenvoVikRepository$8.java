package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ZenvoVikRepository$8 implements Response.ErrorListener {

    final ZenvoVikRepository repository;
    final ResultCallback callback;

    public ZenvoVikRepository$8(final ZenvoVikRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // Every Volley error is reported as ErrorCodes.CODE_USER_CANCEL with the shared network
        // error text. The VolleyError is dropped.
        this.callback.onError(ErrorCodes.CODE_USER_CANCEL, ZenvoVikRepository.networkErrorMessage);
    }
}
