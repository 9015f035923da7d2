/*
 * Sends the newer-task check request once an RxJava source emits a server timestamp, and reports
 * the outcome to a NewerTaskListCallback. accept casts the value to Long and collects the
 * logged-in user's access token and the device login token. It builds a TaskRequestBody with type
 * 0 that carries the timestamp, both tokens, the task id list and the device id from CashCenter.
 * The request goes through MissionManager's shared api service and the ApiClient singleton's
 * enqueue. A successful payload is decrypted with AesBase64Codec and parsed by Gson into
 * CheckNewerTaskBean objects, while every other outcome reports an error code.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.content.Context;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.data.bean.CheckNewerTaskBean;
import com.syrevan.com.zenvovik.data.bean.base.TaskRequestBody;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;
import com.google.gson.Gson;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import java.util.Arrays;
import java.util.List;

public final class CheckNewTaskConsumer implements io.reactivex.functions.Consumer {

    final MissionManager manager;
    final Context context;
    /**
     * Task ids for the request, stored exactly as they are passed to the constructor.
     */
    final List taskIds;
    /**
     * May be null: every report below checks for null first, so a null callback just drops the
     * result.
     */
    final MissionManager.NewerTaskListCallback callback;

    public CheckNewTaskConsumer(MissionManager manager, Context context, List taskIds,
                                MissionManager.NewerTaskListCallback callback) {
        this.manager = manager;
        this.context = context;
        this.taskIds = taskIds;
        this.callback = callback;
    }

    @Override
    public final void accept(Object serverTime) {
        // The cast assumes the subscribed source emits a Long; any other type fails here, before a
        // request is built.
        Long timestamp = (Long) serverTime;
        UserInfoBean userBean = UserInfoStore.getInstance(context).getLoggedInUser();
        // With no logged-in user, app_token is still sent, as an empty string; a user whose token
        // is null passes null to addParam.
        String appAccessToken = userBean == null ? "" : userBean.getAccessToken();
        final String deviceToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        TaskRequestBody.Builder builder = new TaskRequestBody.Builder(0);
        builder.timestamp = timestamp;
        TaskRequestBody.Builder tokenBuilder = builder
                .addParam("app_token", appAccessToken)
                .addParam("device_token", deviceToken);
        // Written directly into the builder's params map, so the list object itself becomes the
        // value of "taskids".
        tokenBuilder.params.put("taskids", taskIds);
        TaskRequestBody requestBody = tokenBuilder
                .addParam("sm_device_id", CashCenter.getInstance().getSmDeviceId())
                .build();
        retrofit2.Call<ApiResponse<Object>> call = manager.api.checkNewTask(requestBody);
        AppLog.i("UserMissionManager", "checkNewTask");
        ApiClient holder = ApiClient.Holder.INSTANCE;
        holder.enqueue(call, new retrofit2.Callback<ApiResponse<Object>>() {

            @Override
            public void onResponse(retrofit2.Call<ApiResponse<Object>> call, retrofit2.Response<ApiResponse<Object>> response) {
                try {
                    if (response.body() == null) {
                        AppLog.i("UserMissionManager", "response.body() is null");
                        if (callback != null) {
                            callback.onError(-1);
                        }
                    } else {
                        // Only a non-null body that reports success carries data, and that data is
                        // decrypted before parsing; a null data becomes the text "null" through
                        // String.valueOf.
                        if (response.body().isSuccess()) {
                            String json = AesBase64Codec.decrypt(
                                    "YOUR_DECRYPT_KEY", String.valueOf(response.body().data));
                            AppLog.i("UserMissionManager", "result success:" + json);
                            // The decrypted JSON must be an array. A decrypt or parse failure
                            // falls into the catch below as onError(-1). So does a literal null,
                            // because fromJson returns null and Arrays.asList then throws.
                            CheckNewerTaskBean[] results = new Gson().fromJson(json, CheckNewerTaskBean[].class);
                            if (callback != null) {
                                callback.onSuccess(Arrays.asList(results));
                            }
                        } else {
                            AppLog.i("UserMissionManager", "result fail:" + response.body().status + "|" + response.body().message);
                            if (callback != null) {
                                // A server rejection forwards the server's own status code; -1 is
                                // kept for local, parse and transport failures.
                                callback.onError(response.body().status);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.i("UserMissionManager", "result parse error:" + e.getMessage());
                    if (callback != null) {
                        callback.onError(-1);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse<Object>> call, Throwable t) {
                AppLog.e("UserMissionManager", "checkNewTask:" + t.getMessage());
                if (callback != null) {
                    callback.onError(-1);
                }
            }
        });
    }
}
