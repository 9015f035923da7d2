/*
 * Handles the Retrofit reply to the changeSid request and turns it into exactly one
 * SidCallbackWrapper call. HTTP errors and transport failures are reported as 20001, and a null or
 * unparsable body as 20000. A server ret other than 1 is reported as that ret value, and only ret
 * 1 yields the new sid from "data".
 */
package com.syrevan.com.zenvovik.logic.login.api;

import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;

public final class ChangeSidResponseCallback implements Callback<JsonObject> {

    final AccountCallbacks outer;
    final CallbackWrappers.SidCallbackWrapper callback;

    public ChangeSidResponseCallback(AccountCallbacks outer, CallbackWrappers.SidCallbackWrapper cb) {
        this.outer = outer;
        this.callback = cb;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
        // Checks the HTTP status before touching the body, since Retrofit leaves the body null on
        // error codes.
        if (!response.raw().isSuccessful()) {
            AccountLog.log("AccountLoginApi->changeSid reponse error:%s", response.raw().message());
            callback.onFailure(20001, response.raw().message());
        } else {
            JsonObject result = response.body();
            // A null body is reported as 20000, like any other unreadable response.
            if (result == null) {
                callback.onFailure(20000, "AccountLoginApi->changeSid reponse body is null");
                return;
            }
            AccountLog.log("AccountLoginApi->changeSid reponse received");
            try {
                // A missing "ret" makes get return null, so the exception lands in the catch as
                // 20000. For example, {"ret":1,"data":"abc"} gives onSuccess("abc") and {"ret":3}
                // gives onFailure(3, ...).
                int ret = result.get("ret").getAsInt();
                if (ret != 1) {
                    callback.onFailure(ret, "AccountLoginApi->changeSid reponse fail!");
                    return;
                }
                String sid = result.get("data").getAsString();
                callback.onSuccess(sid);
            } catch (Exception e) {
                callback.onFailure(20000, e.getMessage());
            }
        }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        AccountLog.log("AccountLoginApi->changeSid reponse error:%s", t.getMessage());
        callback.onFailure(20001, t.getMessage());
    }
}
