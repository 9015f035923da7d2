package com.syrevan.com.zenvovik.logic.login.api;

import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.google.gson.JsonObject;

import g.b_2;
import g.d_2;

public final class LogoutResponseCallback implements d_2<JsonObject> {
    final AccountCallbacks outer;
    final CallbackWrappers.LogoutCallbackWrapper callback;

    public LogoutResponseCallback(AccountCallbacks outer, CallbackWrappers.LogoutCallbackWrapper cb) {
        this.outer = outer;
        this.callback = cb;
    }

    @Override
    public final void a(b_2<JsonObject> call, g.m<JsonObject> response) {
        // A failed status check and a failed call both report 20001.
        if (!response.a.isSuccessful()) {
            AccountLog.log("AccountLoginApi->logout reponse error:%s", response.a.message());
            callback.onFailure(20001, response.a.message());
        } else {
            JsonObject result = response.b;
            // A null body returns without calling onSuccess or onFailure, so the caller gets no
            // result for this logout.
            if (result == null) {
                return;
            }
            AccountLog.log("AccountLoginApi->logout reponse:%s", result.toString());
            try {
                // A missing or non-numeric ret is reported as 20000. Any ret other than 1 is
                // passed on as the error code.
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
    public final void a(b_2<JsonObject> call, Throwable t) {
        AccountLog.log("AccountLoginApi->logout reponse error:%s", t.getMessage());
        callback.onFailure(20001, t.getMessage());
    }
}
