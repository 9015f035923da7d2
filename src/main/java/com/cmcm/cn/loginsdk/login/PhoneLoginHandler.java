/*
 * Logs in by phone verification code on a background executor. After validating the configuration
 * and arguments, it saves the app account info and sends the phone number and code to LoginSDK's
 * phone cloud login.
 */
package com.cmcm.cn.loginsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;

public final class PhoneLoginHandler<T> implements LoginHandler<T> {

    @Override
    public final void loginWithType(int type, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {

    }

    @Override
    public final void login(final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {
        // This early return happens on the caller's thread and never notifies the callback; a null
        // username still passes as "null".
        if (TextUtils.isEmpty(String.valueOf(username)) || context == null) {
            return;
        }
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                String code = String.valueOf(username);
                // Failures here throw on the executor thread without reaching the callback.
                if (TextUtils.isEmpty(LoginSDK.getAppId()) || TextUtils.isEmpty(code) || TextUtils.isEmpty(appPlatform) || TextUtils.isEmpty(LoginSDK.getAppSalt()) || loginStateCallback == null || context == null) {
                    throw new NullPointerException("login failed,check your params");
                }
                // Account info is saved before the request, so it is stored even if the login
                // later fails.
                AppSaveAccountInfoUtils.saveAppAccountInfo(context, LoginSDK.getAppId(), LoginSDK.getAppSalt(), appPlatform);
                // The name comes from LoginSDK.getPhone(), not from the arguments; phone "138" and
                // code "1234" give "name=138&code=1234".
                LoginSDK.getInstance().loginPhoneFromCloud(appPlatform, String.format("name=%s&code=%s", LoginSDK.getPhone(), code), loginStateCallback);
            }
        });
    }
}
