package com.syrevan.com.zenvovik.logic.model;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Builds WithdrawInfo from a reply whose numeric values arrive as strings.
 */
public final class ZenvoVikRepository$7 implements Response.Listener {

    final ZenvoVikRepository repository;
    final ResultCallback callback;

    public ZenvoVikRepository$7(final ZenvoVikRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    /**
     * 解析提现信息 (total_coin, exchange_rate, withdraw_conf: money / discount)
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
                final WithdrawInfo info = new WithdrawInfo();
                // Strings are parsed to float. For example, "1200" gives 1200.0f, while a
                // non-numeric string throws.
                info.totalCoin = Float.parseFloat(json.get("total_coin").getAsString());
                info.exchangeRate = Float.parseFloat(json.get("exchange_rate").getAsString());
                final ArrayList<WithdrawOption> withdrawOptions = new ArrayList<>();
                final JsonArray array = json.getAsJsonArray("withdraw_conf");
                for (int i = 0; i < array.size(); i++) {
                    final JsonObject item = array.get(i).getAsJsonObject();
                    final WithdrawOption option = new WithdrawOption();
                    option.money = Float.parseFloat(item.get("money").getAsString());
                    option.discount = Float.parseFloat(item.get("discount").getAsString());
                    withdrawOptions.add(option);
                }
                info.withdrawOptions = withdrawOptions;

                // Reached only with code OK and every field parsed. A field that fails prints the
                // stack trace and no callback runs.
                this.callback.onSuccess(info);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
