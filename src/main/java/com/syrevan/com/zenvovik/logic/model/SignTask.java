package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import com.cmcm.cn.loginsdk.theme.KThemeHomeApi;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Signs in for today; the SignInfo it delivers carries the coins added and the new total.
 */
public final class SignTask extends ThemeRequest<SignInfo> {

    public void setCallback(ThemeCallback<SignInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void request(Context context) {
        RequestBody body = buildRequestBody(context);
        // Without a device token nothing is sent.
        if (body == null) {
            failDefault();
            return;
        }
        Call<JsonObject> call = ApiClient.createService(KTypeEarnCoinApi.API_HOST, KThemeHomeApi.class)
                .requestUserSignInfo(body);
        ApiClient.enqueue(call, createCallback());
    }

    @Override
    public void handleResponse(Response<JsonObject> response) {
        SignInfo info = SignInfo.fromJson(response.body());
        if (info == null) {
            failDefault();
            return;
        }
        callback.onSuccess(info);
    }
}
