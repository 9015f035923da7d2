package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class CoinMallClient$7 implements Response.Listener {
    final CoinMallClient val$client;
    final ResultCallback val$callback;

    public CoinMallClient$7(CoinMallClient coinMallClient, ResultCallback resultCallback) {
        this.val$client = coinMallClient;
        this.val$callback = resultCallback;
    }

    @Override
    public final void onResponse(Object obj) {
        JsonObject response = (JsonObject) obj;
        if (response != null) {
            try {
                int code = response.get("code").getAsInt();
                String msg = response.get("msg").getAsString();
                if (code != ErrorCodes.CODE_OK) {
                    this.val$callback.onError(code, msg);
                    return;
                }
                ArrayList arrayList = new ArrayList();
                JsonArray records = response.get("list").getAsJsonArray();
                int index = 0;
                while (index < records.size()) {
                    JsonObject item = records.get(index).getAsJsonObject();
                    WithdrawRecord withdrawRecord = new WithdrawRecord();
                    withdrawRecord.money = item.get("money").getAsString();
                    withdrawRecord.status = item.get("status").getAsString();
                    withdrawRecord.time = item.get("time").getAsString();
                    arrayList.add(withdrawRecord);
                    index++;
                }
                this.val$callback.onSuccess(arrayList);
            } catch (Exception e) {
            }
        }
    }
}
