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

/**
 * Runs with the server timestamp, which must be a Long, and asks for the coins of one task type.
 */
public final class FetchNewerTaskCoinConsumer implements d.b.d.d_2 {

    final MissionManager manager;
    final int taskType;
    final int level;
    final MissionManager.CoinCallback callback;

    public FetchNewerTaskCoinConsumer(MissionManager mm, int tt, int lv, MissionManager.CoinCallback cb) {
        manager = mm;
        taskType = tt;
        level = lv;
        callback = cb;
    }

    @Override
    public final void a(Object obj) {
        Long timestamp = (Long) obj;
        TaskRequestBody.Builder builder = new TaskRequestBody.Builder(taskType);
        builder.timestamp = timestamp;
        TaskRequestBody.Builder paramBuilder = builder
                .addParam("sm_device_id", CashCenter.getInstance().getVersion());
        // level为-1时不上传
        if (level != -1) {
            Integer levelValue = level;
            paramBuilder.params.put("level", levelValue);
        }
        TaskRequestBody requestBody = paramBuilder.build();
        ApiClient holder = ApiClient.Holder.INSTANCE;
        g.b_2<ApiResponse<Object>> call = holder.createService(KTypeEarnCoinApi.API_HOST,
                KTypeEarnCoinApi.class).fetchTaskCoin(requestBody);
        AppLog.i("UserMissionManager", "fetchNewerTaskCoin:" + requestBody.toString());
        holder.enqueue(call, new g.d_2<ApiResponse<Object>>() {

            @Override
            public void a(g.b_2<ApiResponse<Object>> call, g.m<ApiResponse<Object>> response) {
                // callback must not be null: setLoading runs before the null checks below.
                callback.setLoading(false);
                if (response.b == null) {
                    AppLog.i("UserMissionManager", "fetchNewerTaskCoin error: response null");
                    if (callback != null)
                        callback.onCoinError(-1, "response null");
                    return;
                }
                if (response.b.isSuccess()) {
                    String json = response.b.data + "";
                    json = AesBase64Codec.decrypt("YOUR_DECRYPT_KEY", json);
                    AppLog.i("UserMissionManager", "fetchNewerTaskCoin success:" + json);
                    JsonParser p = new JsonParser();
                    JsonObject obj =
                            p.parseString(json).getAsJsonObject();
                    // A missing "addcoin" reports 0 coins.
                    int addCoin = 0;
                    if (obj.get("addcoin") != null) {
                        addCoin = obj.get("addcoin").getAsInt();
                    }
                    // A missing "totalcoin" is treated as "0".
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
                    AppLog.i("UserMissionManager", "fetchNewerTaskCoin error:" + response.b.status + "|" + response.b.message);
                    if (callback != null)
                        callback.onCoinError(response.b.status, response.b.message);
                }
            }

            @Override
            public void a(g.b_2<ApiResponse<Object>> call, Throwable t) {
                callback.setLoading(false);
                AppLog.i("UserMissionManager", "fetchNewerTaskCoin error:" + t);
                // A network failure reports -1 with the throwable's message.
                if (callback != null) callback.onCoinError(-1, t.getMessage());
            }
        });
    }
}
