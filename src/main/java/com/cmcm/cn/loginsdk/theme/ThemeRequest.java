/*
 * Base for the account requests that share one JSON body and one result rule. A subclass's request
 * builds the body with buildRequestBody, enqueues its Retrofit call with createCallback, and in
 * handleResponse checks parseResultCode before calling the stored ThemeCallback. The shown failure
 * paths all report -100001 through dispatchFailure: no stored device token, a network error, a
 * nonzero code, or an exception thrown while handling.
 */
package com.cmcm.cn.loginsdk.theme;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.security.util.AppInfoUtil;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ks.cm.antivirus.common.channel.ChannelInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class ThemeRequest<T> {
    protected ThemeCallback<T> callback;
    /**
     * Rebuilt from scratch by each buildRequestBody call, so values from an earlier request never
     * leak into the next body.
     */
    private Map<String, String> params = new HashMap<>();

    public interface ThemeCallback<T> {
        void onFailure(int code);

        void onSuccess(T result);
    }

    public abstract void handleResponse(Response<JsonObject> response);

    public abstract void request(Context context);

    /**
     * Returns null only when no device login token is stored, and callers treat that as failure. A
     * missing logged-in user still sends the body, with an empty app_token.
     */
    protected final RequestBody buildRequestBody(Context context) {
        this.params.clear();
        String deviceLoginAccessToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        if (TextUtils.isEmpty(deviceLoginAccessToken)) {
            return null;
        }
        String access_token;
        UserInfoBean loggedInUser = UserInfoStore.getInstance(context).getLoggedInUser();
        if (loggedInUser != null) {
            access_token = loggedInUser.getAccessToken();
        } else {
            access_token = "";
        }
        this.params.put("app_token", access_token);
        this.params.put("apkversion", String.valueOf(AppInfoUtil.getAppVersion(context)));
        this.params.put("apkchannel", ChannelInfo.getChannelId());
        this.params.put("xaid", String.valueOf(SdkUtil.getAndroidId(context)));
        this.params.put("businessid", "YOUR_BUSINESS_ID");
        this.params.put("device_token", deviceLoginAccessToken);
        if (this.params.size() == 0) {
            return null;
        }
        // Serialises the map as one flat JSON object of strings, for example
        // {"app_token":"","device_token":"...",...}, with six keys.
        return RequestBody.create(MediaType.parse("application/json"), new JSONObject(this.params).toString().getBytes());
    }

    /**
     * A null object or a missing code gives -100001, code 0 gives 0, and any other code is
     * returned as-is. A non-numeric code makes getAsInt throw, which createCallback turns into
     * failDefault.
     */
    protected static int parseResultCode(JsonObject json) {
        int code = -100001;
        if (json == null) {
            return -100001;
        }
        JsonElement codeElement = json.get("code");
        if (codeElement != null) {
            code = codeElement.getAsInt();
        }
        JsonElement msgElement = json.get("msg");
        if (msgElement != null) {
            msgElement.getAsString();
        }
        boolean success = code == 0;
        if (!success) {
            return code;
        }
        return 0;
    }

    protected final void failDefault() {
        dispatchFailure(-100001);
    }

    /**
     * Does nothing when no callback is set, and always returns true.
     */
    protected final boolean dispatchFailure(int code) {
        if (this.callback != null && this.callback != null) {
            this.callback.onFailure(code);
        }
        return true;
    }

    /**
     * Catches exceptions from handleResponse and onNetworkFailure so that a malformed body still
     * reaches the callback as onFailure(-100001) instead of escaping.
     */
    public final Callback<JsonObject> createCallback() {
        return new Callback<JsonObject>() {
            public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    ThemeRequest.this.handleResponse(response);
                } catch (Exception e) {
                    ThemeRequest.this.failDefault();
                }
            }

            public final void onFailure(Call<JsonObject> call, Throwable throwable) {
                try {
                    ThemeRequest.this.onNetworkFailure();
                } catch (Exception e) {
                    ThemeRequest.this.failDefault();
                }
            }
        };
    }

    /**
     * Passes the application context so the queued request holds no Activity.
     */
    public void start(Context context) {
        request(context.getApplicationContext());
    }

    public final ThemeCallback getCallback() {
        return this.callback;
    }

    protected final void onNetworkFailure() {
        dispatchFailure(-100001);
    }
}
