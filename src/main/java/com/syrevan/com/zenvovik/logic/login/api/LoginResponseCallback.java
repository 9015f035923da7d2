/*
 * Parses the login reply into an Account and reports it through a LoginCallbackWrapper. The
 * account is tagged with the login type given when the request was made. Error codes follow the
 * package pattern: 20001 for an HTTP or transport failure, 20000 for a body that cannot be read,
 * and the server's ret for any ret other than 1.
 */
package com.syrevan.com.zenvovik.logic.login.api;

import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;

public final class LoginResponseCallback implements Callback<JsonObject> {
    final AccountCallbacks outer;
    final CallbackWrappers.LoginCallbackWrapper callback;
    final int loginType;

    public LoginResponseCallback(AccountCallbacks outer, CallbackWrappers.LoginCallbackWrapper cb, int loginType) {
        this.outer = outer;
        this.callback = cb;
        this.loginType = loginType;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
        if (!response.raw().isSuccessful()) {
            AccountLog.log("AccountLoginApi->login reponse error:%s", response.raw().message());
            callback.onFailure(20001, response.raw().message());
        } else {
            // A null body throws on result.get inside the try and is reported as 20000.
            JsonObject result = response.body();
            AccountLog.log("AccountLoginApi->login reponse received");
            try {
                int ret = result.get("ret").getAsInt();
                if (ret != 1) {
                    callback.onFailure(ret, "AccountLoginApi reponse fail!");
                    return;
                }
                // An absent or non-object "data" makes this line or the next one throw, which is
                // also reported as 20000.
                JsonObject infoJsonObj = result.getAsJsonObject("data");
                // Each profile key is optional, and an absent key leaves that Account field null.
                // For example, data {"sid":"s1","uuid":"u1"} gives a null email, nickname and
                // avatar.
                String mailAddr = infoJsonObj.has("email") ? infoJsonObj.get("email").getAsString() : null;
                String ssid = infoJsonObj.has("sid") ? infoJsonObj.get("sid").getAsString() : null;
                String uuid = infoJsonObj.has("uuid") ? infoJsonObj.get("uuid").getAsString() : null;
                String nickName = infoJsonObj.has("nickname") ? infoJsonObj.get("nickname").getAsString() : null;
                String avatar = infoJsonObj.has("avatar") ? infoJsonObj.get("avatar").getAsString() : null;
                Account account = new Account();
                account.setLoginType(loginType);
                // The sid passes through setSSID, so it goes into the Account via the codec rather
                // than as the plain string.
                account.setSSID(ssid);
                account.setUUID(uuid);
                account.setMailName(mailAddr);
                account.setNickName(nickName);
                account.setAvatar(avatar);
                callback.onSuccess(account);
            } catch (Exception e) {
                callback.onFailure(20000, e.getMessage());
            }
        }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
        AccountLog.log("AccountLoginApi->login reponse error:%s", t.getMessage());
        callback.onFailure(20001, t.getMessage());
    }
}
