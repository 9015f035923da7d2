/*
 * Loads the earn-coin task list and delivers it as CashTask objects through the public callback3
 * field. Of the ThemeRequest hooks, only start does any work. It builds the body, posts it to the
 * task list endpoint and, in the Retrofit callback, turns each list entry into a CashTask, filling
 * defaults for missing fields. Failures call onFailure in four cases: no body, a nonzero result
 * code, a missing list, or a transport error. A result code is passed through as parsed, and the
 * other cases use -100001. Every delivery checks callback3 for null first, so an unset callback
 * drops the result.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.cmcm.cn.loginsdk.theme.KThemeHomeApi;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public final class TaskListModel extends ThemeRequest<Object> {

    /**
     * Both inherited hooks are empty here, and the request goes through start instead.
     */
    @Override
    public void request(Context context) {}
    @Override
    public void handleResponse(retrofit2.Response<JsonObject> r) {}

    /**
     * Results reach only callback3, so it has to be set before start is called.
     */
    @Override
    public void start(Context context) {
        RequestBody body = buildRequestBody(context);
        if (body == null) {
            if (callback3 != null) {
                callback3.onFailure(-100001);
            }
            return;
        }
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        // The base URL given to createService is empty, and the full endpoint URL is passed to
        // requestTaskList instead.
        retrofit2.Call call = ApiClient.createService("", KThemeHomeApi.class)
                .requestTaskList("https://points.example/2/api/task/list", body);
        ApiClient enqueueClient = ApiClient.Holder.INSTANCE;
        ApiClient.enqueue(call, new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                JsonObject result = response.body();
                // A nonzero code stops parsing and is passed to onFailure unchanged.
                int code = parseResultCode(result);
                if (code != 0) {
                    if (callback3 != null) {
                        callback3.onFailure(code);
                    }
                    return;
                }
                // A body without a list key fails with -100001. An empty list still succeeds, with
                // an empty task list.
                if (result != null && result.get("list") != null) {
                    JsonArray array = result.get("list").getAsJsonArray();
                    List<CashTask> tasks = new ArrayList<>();
                    for (JsonElement e : array) {
                        JsonObject o = e.getAsJsonObject();
                        if (o == null) {
                            if (callback3 != null) {
                                callback3.onFailure(-100001);
                            }
                            return;
                        } else {

                            CashTask task = new CashTask();

                            JsonElement id = o.get("id");
                            // Text fields stay null when absent, except id, which defaults to "0".
                            String idStr = id == null ? "0" : id.getAsString();
                            JsonElement title = o.get("title");
                            String titleStr = title == null ? null : title.getAsString();
                            JsonElement desc = o.get("desc");
                            String descStr = desc == null ? null : desc.getAsString();
                            JsonElement icon = o.get("icon");
                            String iconStr = icon == null ? null : icon.getAsString();
                            JsonElement link = o.get("link");
                            String linkStr = link == null ? null : link.getAsString();
                            JsonElement buttonTitle = o.get("button_title");
                            String buttonTitleStr = buttonTitle == null ? null : buttonTitle.getAsString();
                            JsonElement residual = o.get("residual_times");
                            // Absent counts get defaults: residual_times is 10 and
                            // next_do_interval is 10000.
                            int residualInt = residual == null ? 10 : residual.getAsInt();
                            JsonElement nextDoInterval = o.get("next_do_interval");
                            int nextDoIntervalInt = nextDoInterval == null ? 10000 : nextDoInterval.getAsInt();

                            task.id = idStr;
                            task.title = titleStr;
                            task.desc = descStr;
                            task.icon = iconStr;
                            task.link = linkStr;
                            task.buttonTitle = buttonTitleStr;
                            task.residualTimes = residualInt;
                            // The interval is scaled by 1000. For example, 30 becomes 30000, and a
                            // missing value becomes 10000 * 1000 = 10000000.
                            task.nextDoInterval = nextDoIntervalInt * 1000;

                            // An empty or missing link or icon falls back to a fixed default URL,
                            // so each task added here has a non-empty link and icon.
                            if (TextUtils.isEmpty(task.link)) {
                                task.link = "https://points.example/h5/bigwheel/v1/html/";
                            }

                            if (TextUtils.isEmpty(task.icon)) {
                                task.icon = "http://cdn.example/points/appicon/7/6/d/b/5/0/76db509a72267b076416ad434595ab12.png";
                            }

                            tasks.add(task);
                        }
                    }
                    // Success is reported once, after every entry has been converted.
                    if (callback3 != null) {
                        callback3.onSuccess(tasks);
                    }
                } else {
                    if (callback3 != null) {
                        callback3.onFailure(-100001);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                if (callback3 != null) {
                    callback3.onFailure(-100001);
                }
            }
        });
    }

    /**
     * Receives either the parsed task list or an error code. It may be left null, in which case
     * results are dropped.
     */
    public ThemeCallback<List<CashTask>> callback3;
}
