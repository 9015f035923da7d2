package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class CoinMallClient$9 implements Response.Listener {
    final CoinMallClient val$client;
    final ResultCallback val$callback;

    public CoinMallClient$9(CoinMallClient coinMallClient, ResultCallback resultCallback) {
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
                WithdrawInfo withdrawInfo = new WithdrawInfo();
                withdrawInfo.totalCoin = Float.parseFloat(response.get("total_coin").getAsString());
                withdrawInfo.exchangeRate = Float.parseFloat(response.get("exchange_rate").getAsString());
                ArrayList arrayList = new ArrayList();
                JsonArray confs = response.getAsJsonArray("withdraw_conf");
                for (int i = 0; i < confs.size(); i++) {
                    JsonObject item = confs.get(i).getAsJsonObject();
                    WithdrawOption withdrawConf = new WithdrawOption();
                    withdrawConf.money = Float.parseFloat(item.get("money").getAsString());
                    withdrawConf.discount = Float.parseFloat(item.get("discount").getAsString());
                    arrayList.add(withdrawConf);
                }
                withdrawInfo.withdrawOptions = arrayList;
                this.val$callback.onSuccess(withdrawInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
