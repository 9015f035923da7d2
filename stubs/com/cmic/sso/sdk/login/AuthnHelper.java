/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The operator's one-click authentication. There is no operator gateway here: a login with an
 * IMSI in the bundle succeeds ("103000") with a fresh token for that IMSI and the app id; without
 * one it fails as "no SIM" ("200002"). The result is delivered on the main thread.
 */
public class AuthnHelper {

    private static AuthnHelper instance;

    public Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public static JSONObject buildResult(String code, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", code);
            result.put("resultString", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void login(final String authType, final Bundle bundle, final LoginCallback callback) {
        final String imsi = bundle == null ? null : bundle.getString("imsi");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(imsi)) {
                    callback.onResult("200002", "手机未安装SIM卡", bundle, buildResult("200002", "手机未安装SIM卡"));
                    return;
                }
                JSONObject result = buildResult("103000", "true");
                try {
                    result.put("authType", authType);
                    result.put("token", UUID.nameUUIDFromBytes((imsi + bundle.getString("appid", ""))
                            .getBytes()).toString().replace("-", "") + Long.toHexString(System.currentTimeMillis()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult("103000", "true", bundle, result);
            }
        });
    }
}
