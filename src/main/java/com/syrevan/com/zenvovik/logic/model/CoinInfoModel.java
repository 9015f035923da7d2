/*
 * Fetches the user's coin summary and delivers it as a TaskExtraBean through a ThemeCallback.
 * request builds the body with the inherited buildRequestBody and posts it to the me endpoint,
 * enqueued with the callback from createCallback. handleResponse first checks the result code. It
 * then copies total coins, today's coins and the exchange rate into the bean's primary, secondary
 * and tertiary fields, as strings.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import com.syrevan.com.zenvovik.data.bean.TaskExtraBean;
import com.cmcm.cn.loginsdk.theme.KThemeHomeApi;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;

import okhttp3.RequestBody;

public final class CoinInfoModel extends ThemeRequest<TaskExtraBean> {
    @Override
    public void request(Context context) {
        RequestBody requestBody = buildRequestBody(context);

        // A null body means the request data could not be built. No call is made, and failDefault
        // reports the failure.
        if (requestBody == null) {
            failDefault();
            return;
        }
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        retrofit2.Call call = ApiClient.createService("https://points.example/"
                , KThemeHomeApi.class)
                .requestMe("https://points.example/1/api/me", requestBody);
        ApiClient enqueueClient = ApiClient.Holder.INSTANCE;
        ApiClient.enqueue(call, createCallback());
    }

    @Override
    public void handleResponse(retrofit2.Response<JsonObject> response) {
        JsonObject json = response.body();

        // Any nonzero code goes to dispatchFailure, and the body is not read further.
        int statusCode = parseResultCode(json);
        if (statusCode != 0) {
            dispatchFailure(statusCode);
            return;
        }

        TaskExtraBean taskExtraBean;
        if (json == null) {
            taskExtraBean = null;
        } else {
            taskExtraBean = new TaskExtraBean();
            JsonElement totalCoin = json.get("total_coin");
            // Missing fields get defaults: "0" for total and today coins, and "10000" for the
            // exchange rate. getAsString keeps numbers as text, so 1500 becomes "1500".
            String totalCoinStr = totalCoin == null ? "0" : totalCoin.getAsString();
            JsonElement todayCoin = json.get("today_coin");
            String todayCoinStr = todayCoin == null ? "0" : todayCoin.getAsString();
            JsonElement exchangeRate = json.get("exchange_rate");
            String exchangeRateStr = exchangeRate == null ? "10000" : exchangeRate.getAsString();
            taskExtraBean.primary = totalCoinStr;
            taskExtraBean.secondary = todayCoinStr;
            taskExtraBean.tertiary = exchangeRateStr;
        }
        // This is null only when the response body itself was null.
        if (taskExtraBean == null) {
            failDefault();
            return;
        }

        getCallback().onSuccess(taskExtraBean);
    }

    /**
     * Sets the inherited callback field.
     */
    public void setCallback(ThemeCallback<TaskExtraBean> callback) {
        this.callback = callback;
    }
}
