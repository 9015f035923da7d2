/*
 * Fetches the cash task list over Retrofit and hands the parsed CashTask models to the public
 * listener, which the caller sets before calling start. start builds the request body and sends it
 * through the shared ApiClient. On the reply it checks the result code, converts each element of
 * the list array into a CashTask with defaults for missing fields, and reports success or failure.
 * handleResponse and request are empty, so start is the only method that does work. Every path
 * checks listener for null first, so with no listener set the result is dropped.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.cmcm.cn.loginsdk.theme.KThemeHomeApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public final class TaskListLoader extends ThemeRequest<Object> {
    /**
     * Read when each callback fires, not when start runs, so replacing it mid-request redirects
     * the outcome.
     */
    public ThemeRequest.ThemeCallback<List<CashTask>> listener;

    public TaskListLoader() {
    }

    @Override
    public final void handleResponse(retrofit2.Response<JsonObject> response) {
    }

    @Override
    public final void start(final Context applicationContext) {
        RequestBody body = buildRequestBody(applicationContext);
        // A null body ends start before any network call and reports -100001.
        if (body == null) {
            if (listener != null) {
                listener.onFailure(-100001);
            }
            return;
        }

        // reading the holder makes sure the shared ApiClient is initialised
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        // The call is only created here; ApiClient.enqueue below sends it.
        retrofit2.Call<JsonObject> userInfo = ApiClient.createService("", KThemeHomeApi.class).requestTaskList("https://api.example/2/api/task/list",body);
        apiClient = ApiClient.Holder.INSTANCE;

        ApiClient.enqueue(userInfo, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                JsonObject jobj = response.body();
                // A non-zero code from parseResultCode is forwarded unchanged to onFailure; only
                // zero continues to parsing.
                int errorCode = parseResultCode(jobj);
                if (errorCode != 0) {
                    if (listener != null) {
                        listener.onFailure(errorCode);
                    }
                } else {
                    // A zero code without a list field is still reported as -100001.
                    if (jobj != null && jobj.get("list") != null) {
                        JsonArray taskArr = jobj.get("list").getAsJsonArray();
                        List<CashTask> taskModels = new ArrayList<>();
                        for (JsonElement taskEl : taskArr) {
                            JsonObject taskJso = taskEl.getAsJsonObject();
                            // Hitting this branch aborts the whole list: models built so far are
                            // discarded and only onFailure runs.
                            if (taskJso == null) {
                                if (listener != null) {
                                    listener.onFailure(-100001);
                                }
                                return;
                            }

                            JsonElement jsonElement = taskJso.get("id");
                            // id is kept as a string and defaults to "0"; the text fields below
                            // default to null.
                            String id = jsonElement == null ? "0" : jsonElement.getAsString();
                            jsonElement = taskJso.get("title");
                            String title = jsonElement == null ? null : jsonElement.getAsString();
                            jsonElement = taskJso.get("desc");
                            String desc = jsonElement == null ? null : jsonElement.getAsString();
                            jsonElement = taskJso.get("icon");
                            String icon = jsonElement == null ? null : jsonElement.getAsString();
                            jsonElement = taskJso.get("link");
                            String intentUrl = jsonElement == null ? null : jsonElement.getAsString();
                            jsonElement = taskJso.get("button_title");
                            String buttonTitle = jsonElement == null ? null : jsonElement.getAsString();
                            jsonElement = taskJso.get("residual_times");
                            int residualTimes = jsonElement == null ? 10 : jsonElement.getAsInt();
                            jsonElement = taskJso.get("next_do_interval");
                            int nextDoInternal = jsonElement == null ? 10_000 : jsonElement.getAsInt();
                            CashTask model = new CashTask();
                            model.id = id;
                            model.title = title;
                            model.desc = desc;
                            model.icon = icon;
                            model.link = intentUrl;
                            model.buttonTitle = buttonTitle;
                            model.residualTimes = residualTimes;
                            // Scales the interval by 1000: a next_do_interval of 30 becomes 30000,
                            // and a missing field gives 10_000 * 1_000 = 10_000_000; the product
                            // is an int, so inputs above 2147483 overflow.
                            model.nextDoInterval = nextDoInternal * 1_000;
                            // Empty or missing link and icon are replaced by fixed URLs, so the
                            // models always carry non-empty values for both.
                            if (TextUtils.isEmpty(model.link)) {
                                model.link = "https://api.example/h5/bigwheel/v1/html/";
                            }
                            if (TextUtils.isEmpty(model.icon)) {
                                model.icon = "http://cdn.example/appicon/7/6/d/b/5/0/76db509a72267b076416ad434595ab12.png";
                            }
                            taskModels.add(model);
                        }

                        // onSuccess receives the list only after every element has been converted;
                        // an empty array yields an empty list.
                        if (listener != null) {
                            listener.onSuccess(taskModels);
                        }

                    } else {
                        if (listener != null) {
                            listener.onFailure(-100001);
                        }
                    }
                }

            }

            // Transport failures drop their Throwable and are reported with the same -100001 code
            // as parse failures.
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(-100001);
                }
            }
        });
    }

    @Override
    public final void request(Context applicationContext) {
    }
}
