/*
 * Maps the logout reply onto a LogoutCallbackWrapper. Only a successful HTTP status with a body
 * whose "ret" is 1 calls onSuccess. Other outcomes call onFailure: 20001 for HTTP or transport
 * errors, 20000 for a null body or a missing or non-numeric ret, and the server's ret otherwise.
 */
package com.syrevan.com.zenvovik.logic.login.api;

import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;

public final class LogoutResponseCallback implements Callback<JsonObject> {
    final AccountCallbacks outer;
    final CallbackWrappers.LogoutCallbackWrapper callback;

    public LogoutResponseCallback(AccountCallbacks outer, CallbackWrappers.LogoutCallbackWrapper cb) {
        this.outer = outer;
        this.callback = cb;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
        if (!response.raw().isSuccessful()) {
            AccountLog.log("AccountLoginApi->logout reponse error:%s", response.raw().message());
            callback.onFailure(20001, response.raw().message());
        } else {
            JsonObject result = response.body();
            // A null body is reported as 20000, like an unparsable ret.
            if (result == null) {
                callback.onFailure(20000, "AccountLoginApi->logout reponse empty!");
                return;
            }
            // Logs the whole reply body; nothing besides ret is read from it.
            AccountLog.log("AccountLoginApi->logout reponse:%s", result.toString());
            try {
                int ret = result.get("ret").getAsInt();
                if (ret != 1) {
                    callback.onFailure(ret, "AccountLoginApi->logout reponse fail!");
                    return;
                }
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFailure(20000, e.getMessage());
            }
        }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        AccountLog.log("AccountLoginApi->logout reponse error:%s", t.getMessage());
        callback.onFailure(20001, t.getMessage());
    }
}
