/*
 * Posts the shared account parameter body to the coin sync endpoint and reports the outcome
 * through the inherited callback. A missing body or a nonzero result code becomes the default
 * failure. Otherwise the parsed ThemeResult is delivered as success.
 */
package com.cmcm.cn.loginsdk.theme;

import android.content.Context;

import com.melratec.game.net.api.ApiClient;

import com.google.gson.JsonObject;

import retrofit2.Response;

import okhttp3.RequestBody;

public final class CoinSyncRequest extends ThemeRequest<ThemeResult> {
    public final void setCallback(ThemeCallback<ThemeResult> themeCallback) {
        this.callback = themeCallback;
    }

    public final void request(Context context) {
        RequestBody body = buildRequestBody(context);
        if (body == null) {
            failDefault();
        } else {
            ApiClient.enqueue(ApiClient.createService("https://api.example/", KThemeHomeApi.class).requestSync("https://api.example/1/api/coin/sync", body), createCallback());
        }
    }

    public final void handleResponse(Response<JsonObject> response) {
        JsonObject json = response.body();
        if (parseResultCode(json) != 0) {
            failDefault();
        } else {
            // If no callback was set, this call throws, and the try in createCallback turns that
            // into failDefault, which then does nothing.
            getCallback().onSuccess(ThemeResult.parse(json));
        }
    }
}
