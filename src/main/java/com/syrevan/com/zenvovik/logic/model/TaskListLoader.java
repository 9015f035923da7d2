package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.task.model.TaskInfo;
import com.cmcm.cn.loginsdk.theme.BaseLoader;
import com.cmcm.cn.loginsdk.theme.KThemeHomeApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public final class TaskListLoader extends BaseLoader {
    public BaseLoader.Listener<List<TaskInfo>> listener;

    public TaskListLoader() {
    }

    @Override
    protected final void handleResponse(f.m response) {
    }

    @Override
    public final void load(final Context applicationContext) {
        RequestBody body = buildRequestBody(applicationContext);
        if (body == null) {
            if (listener != null) {
                listener.onFailure(-100001);
            }
            return;
        }

        // reading the holder makes sure the shared ApiClient is initialised
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        f.b_2<JsonObject> userInfo = ApiClient.createService("", KThemeHomeApi.class).requestTaskList("https://api.example/2/api/task/list",body);
        apiClient = ApiClient.Holder.INSTANCE;

        ApiClient.enqueue(userInfo, new f.d_2<JsonObject>() {
            @Override
            public void a(f.b_2<JsonObject> call, f.m<JsonObject> response) {
                JsonObject jobj = response.b;
                int errorCode = getErrorCode(jobj);
                if (errorCode != 0) {
                    if (listener != null) {
                        listener.onFailure(errorCode);
                    }
                } else {
                    if (jobj != null && jobj.get("list") != null) {
                        JsonArray taskArr = jobj.get("list").getAsJsonArray();
                        List<TaskInfo> taskModels = new ArrayList<>();
                        for (JsonElement taskEl : taskArr) {
                            JsonObject taskJso = taskEl.getAsJsonObject();
                            if (taskJso == null) {
                                if (listener != null) {
                                    listener.onFailure(-100001);
                                }
                                return;
                            }

                            JsonElement jsonElement = taskJso.get("id");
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
                            TaskInfo model = new TaskInfo();
                            model.id = id;
                            model.title = title;
                            model.desc = desc;
                            model.icon = icon;
                            model.link = intentUrl;
                            model.buttonTitle = buttonTitle;
                            model.residualTimes = residualTimes;
                            model.nextDoInterval = nextDoInternal * 1_000;
                            if (TextUtils.isEmpty(model.link)) {
                                model.link = "https://api.example/h5/bigwheel/v1/html/";
                            }
                            if (TextUtils.isEmpty(model.icon)) {
                                model.icon = "http://cdn.example/appicon/7/6/d/b/5/0/76db509a72267b076416ad434595ab12.png";
                            }
                            taskModels.add(model);
                        }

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

            @Override
            public void a(f.b_2<JsonObject> call, Throwable t) {
                if (listener != null) {
                    listener.onFailure(-100001);
                }
            }
        });
    }

    @Override
    protected final void prepare(Context applicationContext) {
    }
}
