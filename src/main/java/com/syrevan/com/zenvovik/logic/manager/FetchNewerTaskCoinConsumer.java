/*
 * Claims the coin reward for a task once an RxJava source emits a server timestamp, and reports
 * the coins gained to a CoinCallback. accept builds a TaskRequestBody with the given task type,
 * the timestamp, the device id from CashCenter and, unless level is -1, the level. It then creates
 * a KTypeEarnCoinApi service through the ApiClient singleton and enqueues fetchTaskCoin. Each
 * response or failure first clears the callback's loading state. A successful payload is decrypted
 * with AesBase64Codec and read as a JSON object, and its addcoin value goes to onCoinResult; other
 * outcomes go to onCoinError.
 */
package com.syrevan.com.zenvovik.logic.manager;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.data.bean.base.TaskRequestBody;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

public final class FetchNewerTaskCoinConsumer implements io.reactivex.functions.Consumer {

    final MissionManager manager;
    /**
     * Passed to the TaskRequestBody.Builder constructor, whereas CheckNewTaskConsumer always uses
     * 0.
     */
    final int taskType;
    /**
     * -1 means no level. Any other value, including 0, is sent as "level".
     */
    final int level;
    final MissionManager.CoinCallback callback;

    public FetchNewerTaskCoinConsumer(MissionManager manager, int taskType, int level, MissionManager.CoinCallback callback) {
        this.manager = manager;
        this.taskType = taskType;
        this.level = level;
        this.callback = callback;
    }

    @Override
    public final void accept(Object serverTime) {
        Long timestamp = (Long) serverTime;
        TaskRequestBody.Builder builder = new TaskRequestBody.Builder(taskType);
        builder.timestamp = timestamp;
        TaskRequestBody.Builder paramBuilder = builder
                .addParam("sm_device_id", CashCenter.getInstance().getSmDeviceId());
        // level为-1时不上传
        if (level != -1) {
            // Boxed so that an Integer lands in the params map. For example, level 3 adds "level":
            // 3, and level -1 adds nothing.
            Integer levelValue = level;
            paramBuilder.params.put("level", levelValue);
        }
        TaskRequestBody requestBody = paramBuilder.build();
        ApiClient holder = ApiClient.Holder.INSTANCE;
        retrofit2.Call<ApiResponse<Object>> call = holder.createService(KTypeEarnCoinApi.API_HOST,
                KTypeEarnCoinApi.class).fetchTaskCoin(requestBody);
        AppLog.i("UserMissionManager", "fetchNewerTaskCoin:" + requestBody.toString());
        holder.enqueue(call, new retrofit2.Callback<ApiResponse<Object>>() {

            @Override
            public void onResponse(retrofit2.Call<ApiResponse<Object>> call, retrofit2.Response<ApiResponse<Object>> response) {
                callback.setLoading(false);
                if (response.body() == null) {
                    AppLog.i("UserMissionManager", "fetchNewerTaskCoin error: response null");
                    if (callback != null)
                        callback.onCoinError(-1, "response null");
                    return;
                }
                if (response.body().isSuccess()) {
                    // Concatenating with "" gives the string form of the data object; a null data
                    // becomes the text "null" and reaches the decryptor that way.
                    String json = response.body().data + "";
                    json = AesBase64Codec.decrypt("YOUR_DECRYPT_KEY", json);
                    AppLog.i("UserMissionManager", "fetchNewerTaskCoin success:" + json);
                    JsonParser p = new JsonParser();
                    JsonObject obj =
                            p.parse(json).getAsJsonObject();
                    int addCoin = 0;
                    // If addcoin is missing, addCoin stays 0, so onCoinResult still fires and
                    // reports zero coins.
                    if (obj.get("addcoin") != null) {
                        addCoin = obj.get("addcoin").getAsInt();
                    }
                    String total = "0";
                    if (obj.get("totalcoin") != null) {
                        total = obj.get("totalcoin").getAsString();
                    }
                    if (callback != null) {
                        // 总金币只解析，不回调
                        Integer.parseInt(total);
                        callback.onCoinResult(addCoin);
                    }
                } else {
                    AppLog.i("UserMissionManager", "fetchNewerTaskCoin error:" + response.body().status + "|" + response.body().message);
                    if (callback != null)
                        callback.onCoinError(response.body().status, response.body().message);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse<Object>> call, Throwable t) {
                callback.setLoading(false);
                AppLog.i("UserMissionManager", "fetchNewerTaskCoin error:" + t);
                if (callback != null) callback.onCoinError(-1, t.getMessage());
            }
        });
    }
}
