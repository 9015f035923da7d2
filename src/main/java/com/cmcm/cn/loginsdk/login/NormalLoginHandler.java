/*
 * Performs a plain login on a background executor. It checks the SDK app ID and salt, the login
 * code, the platform, the callback and the context. Then it forwards the flag, platform and code
 * to LoginSDK's normal cloud login.
 */
package com.cmcm.cn.loginsdk.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;

public final class NormalLoginHandler<T> implements LoginHandler<T> {

    @Override
    public final void login(Context context, T userName, String appPlatform, LoginStateCallback loginStateCallback) {

    }

    @Override
    public final void loginWithType(final int flag, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {
        // Returns at once; all checks and the network call happen later on the executor thread.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            public final void run() {
                String loginCode = String.valueOf(username);
                // A null username becomes the string "null" and passes the emptiness check.
                if (TextUtils.isEmpty(LoginSDK.getAppId()) || TextUtils.isEmpty(loginCode) || TextUtils.isEmpty(appPlatform) || TextUtils.isEmpty(LoginSDK.getAppSalt()) || loginStateCallback == null || context == null) {
                    // The log shows which parameter is missing, but prints only "empty" or "***"
                    // for the login code and salt so their values stay out of the log.
                    Log.e("login", "[login] appid = " + LoginSDK.getAppId() + ", logincode = " + (TextUtils.isEmpty(loginCode) ? "empty" : "***") + ", appPlat = " + appPlatform + ", appSalt = " + (TextUtils.isEmpty(LoginSDK.getAppSalt()) ? "empty" : "***") + ", loginStateCallback = " + String.valueOf(loginStateCallback) + ", context = " + String.valueOf(context));
                    throw new NullPointerException("login failed,check your params");
                }
                // The flag is passed through unchanged.
                LoginSDK.getInstance().loginNormalFromCloud(flag, appPlatform, loginCode, loginStateCallback);

            }
        });
    }
}
