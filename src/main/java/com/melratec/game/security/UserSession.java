/*
 * Holds the signed-in player for the whole app as a lazily created singleton. The constructor
 * restores the player JSON and token from GlobalPref store 1, and saveLogin writes both back, so
 * memory and storage agree after each save. login asks the game server for a session when no
 * player is held and hands the reply to saveLogin on the main thread. reset drops the instance, so
 * the next getInstance rebuilds it from storage.
 */
package com.melratec.game.security;

import android.net.Uri;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.data.CashSummary;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UserSession {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile UserSession instance;

    public Uri uri;
    public UserInfo userInfo;


    public  CashSummary wallet;

    public String name;
    /**
     * 1 means logged in; the constructor sets it only for a restored player whose platform is 1.
     */
    public int loginState = 0;

    private final String userInfoKey = "user_info_cache";

    private final String tokenKey = "user_token";
    public String token = "";

    /**
     * Subscription of the last login request, kept so a caller can dispose it.
     */
    public Disposable pendingTask;

    private UserSession() {
        userInfo = restoreUserInfo();
        token = restoreToken();
        loginState = 0;
        if (userInfo != null &&
                userInfo.platform == 1) {
            loginState = 1;
        }
        gameApi = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI.class);
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference; the stored values remain and are read again by the next instance.
     */
    public static void reset() {
        UserSession.instance = null;
    }

    private UserInfo restoreUserInfo() {
        String json = GlobalPref.getInstance(1).getString(userInfoKey, "");
        AppLog.debug(this.getClass().getSimpleName(), "restore login info:" + json);
        try {
            Gson gson = new Gson();
            // Gson returns null for the empty default, and a malformed value is caught and also
            // gives null.
            return gson.fromJson(json, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String restoreToken() {
        String token = GlobalPref.getInstance(1).getString(tokenKey, "");
        AppLog.debug(this.getClass().getSimpleName(), "restore token");
        return token;
    }

    public final void saveLogin(int login, UserInfo login_info, String token) {
        // The fields take the new values even when the step below clears storage.
        loginState = login;
        userInfo = login_info;
        this.token = token;

        // A missing player or an empty or null token wipes both stored values, so a later restore
        // finds no session.
        if(userInfo == null || TextUtils.isEmpty(token)){
            GlobalPref.getInstance(1).writeValue(userInfoKey, "");
            GlobalPref.getInstance(1).writeValue(tokenKey, "");
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(login_info);
        GlobalPref.getInstance(1).writeValue(userInfoKey, json);
        // Compares with the stored token, not the field, and writes only when the two differ.
        if (!restoreToken().equals(token)) {
            GlobalPref.getInstance(1).writeValue(tokenKey, token);
        }
        AppLog.debug(this.getClass().getSimpleName(), "save login:info=" + json);
    }

    public final String getUuid() {
        if (userInfo == null) return "";
        return userInfo.uuid;
    }

    public final String getDisplayName() {
        if (userInfo == null)
            return MelraTecApplication.getInstance().getString(R.string.game_guest);
        return userInfo.nickname;
    }

    public final String getAvatarUrl() {
        if (userInfo == null) return "";
        return userInfo.avatarUrl;
    }

    private GameAPI gameApi;

    /**
     * With no saved login, logs in to the game server as the account the app already has (the
     * login SDK's access token, else the device token, as the PK requests send it) and keeps the
     * reply's player and token.
     */
    public final void login() {
        if (userInfo != null) {
            return;
        }
        // The body sent is {"data":{"access_token":...}}.
        JsonObject data = new JsonObject();
        data.addProperty("access_token", UserInfoStore.getAccessToken());
        JsonObject body = new JsonObject();
        body.add("data", data);
        pendingTask = gameApi.login(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The reply's data becomes a JSON tree from which the "player" object and
                    // "token" string are read; unsuccessful replies change nothing, and errors are
                    // only logged.
                    if (response.isSuccess()) {
                        Gson gson = new Gson();
                        JsonObject reply = gson.toJsonTree(response.data).getAsJsonObject();
                        saveLogin(1, gson.fromJson(reply.get("player"), UserInfo.class), reply.get("token").getAsString());
                    }
                }, throwable -> AppLog.error(getClass().getSimpleName(), "login failed: " + throwable));
    }


    /**
     * Throws when no player is held or its uuid is empty; whether a token is held is not checked.
     */
    public final void checkLoggedIn() throws Exception{
        if (userInfo == null) {
            throw new Exception("User info not exist!");
        }
        if(TextUtils.isEmpty(userInfo.uuid)){
            throw new Exception("User uuid not exist!");
        }
    }
}
