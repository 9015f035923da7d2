/*
 * Volley error listener that discards every error without touching the page it holds.
 */
package com.melratec.game.main.page.main;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IgnoreErrorListener implements Response.ErrorListener {
    final HomeGamePage page;

    IgnoreErrorListener(HomeGamePage page) {
        this.page = page;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
