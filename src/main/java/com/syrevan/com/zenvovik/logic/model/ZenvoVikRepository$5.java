package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the withdrawal record list. Each entry keeps money, status and time as strings, in server
 * order.
 */
public final class ZenvoVikRepository$5 implements Response.Listener {

    final ZenvoVikRepository repository;
    final ResultCallback callback;

    public ZenvoVikRepository$5(final ZenvoVikRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    /**
     * 解析提现记录列表 (list: money / status / time)
     */
    @Override
    public final void onResponse(final Object response) {
        final JsonObject json = (JsonObject) response;
        if (json != null) {
            try {
                final int code = json.get("code").getAsInt();
                final String message = json.get("msg").getAsString();
                if (code != ErrorCodes.CODE_OK) {
                    this.callback.onError(code, message);
                    return;
                }
                // The list is built only after code is OK. A reply without "list", or with
                // an incomplete entry, ends in the catch and no callback runs.
                final List<WithdrawRecord> list = new ArrayList<>();
                final JsonArray array = json.get("list").getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    final JsonObject item = array.get(i).getAsJsonObject();
                    final WithdrawRecord record = new WithdrawRecord();
                    record.money = item.get("money").getAsString();
                    record.status = item.get("status").getAsString();
                    record.time = item.get("time").getAsString();
                    list.add(record);
                }

                this.callback.onSuccess(list);
            } catch (final Exception ignore) {

            }
        }
    }
}
