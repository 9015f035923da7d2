package com.syrevan.com.zenvovik.logic.login.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;
import com.syrevan.com.zenvovik.logic.model.ServerConfig;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Account server calls (login, logout, session refresh) over LatinimeApi. Results reach the given
 * callbacks on the main thread.
 */
public class AccountApi {

    private final LatinimeApi api;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AccountApi() {
        api = ApiClient.createService(ServerConfig.baseUrl, LatinimeApi.class);
    }

    /** Logs in with a third-party token of the given login type. */
    public void login(int loginType, String token, AccountCallbacks.LoginCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("type", loginType);
        body.addProperty("token", token);
        api.login(json(body)).enqueue(new LoginResponseCallback(null,
                new CallbackWrappers.LoginCallbackWrapper(callback, handler), loginType));
    }

    /** Ends the session sid on the server. */
    public void logout(String sid, AccountCallbacks.LogoutCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("sid", sid);
        api.logOut(json(body)).enqueue(new LogoutResponseCallback(null,
                new CallbackWrappers.LogoutCallbackWrapper(callback, handler)));
    }

    /** Trades the session sid for a fresh one. */
    public void changeSid(String sid, AccountCallbacks.SidCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("sid", sid);
        api.changeSid(json(body)).enqueue(new ChangeSidResponseCallback(null,
                new CallbackWrappers.SidCallbackWrapper(callback, handler)));
    }

    private static RequestBody json(JsonObject body) {
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }
}
