package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import com.cmcm.cn.loginsdk.theme.KThemeHomeApi;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads the sign-in calendar: the coins of each day of the seven-day run, as CheckInItems.
 */
public final class SignConfigTask extends ThemeRequest<List<CheckInItem>> {

    public void setCallback(ThemeCallback<List<CheckInItem>> callback) {
        this.callback = callback;
    }

    @Override
    public void request(Context context) {
        Call<JsonObject> call = ApiClient.createService(KTypeEarnCoinApi.API_HOST, KThemeHomeApi.class)
                .requestSignTaskList(KTypeEarnCoinApi.API_HOST + "/v1/signs/config");
        ApiClient.enqueue(call, createCallback());
    }

    @Override
    public void handleResponse(Response<JsonObject> response) {
        JsonObject json = response.body();
        JsonElement data = json == null ? null : json.get("data");
        if (data == null || !data.isJsonArray()) {
            failDefault();
            return;
        }
        JsonArray array = data.getAsJsonArray();
        List<CheckInItem> items = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            items.add(CheckInItem.parse(element.getAsJsonObject()));
        }
        callback.onSuccess(items);
    }
}
