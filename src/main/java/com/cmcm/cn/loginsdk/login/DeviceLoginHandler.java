/*
 * Logs in by device ID. On a background executor it checks the SDK configuration and the caller's
 * credential. It then builds a query string from the MD5 of the device ID, the credential and a
 * fixed type, and passes it to LoginSDK's device cloud login. Platform "96" sends the credential
 * as key and "95" sends it as sign; any other platform sends nothing.
 */
package com.cmcm.cn.loginsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;

public final class DeviceLoginHandler<T> implements LoginHandler<T> {
    String keyFormat = "did=%s&key=%s&type=%s";
    String signFormat = "did=%s&sign=%s&type=%s";
    String loginType = "1";

    @Override
    public final void loginWithType(int type, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {

    }

    @Override
    public final void login(final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {
        // String.valueOf(null) is "null", not empty, so a null username passes this check and
        // reaches the executor.
        if (TextUtils.isEmpty(String.valueOf(username)) || context == null) {
            return;
        }
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                String credential = String.valueOf(username);
                // The exception is thrown on the executor thread rather than to the caller, and
                // the callback is never invoked.
                if (TextUtils.isEmpty(LoginSDK.getAppId()) || TextUtils.isEmpty(credential) || TextUtils.isEmpty(appPlatform) || TextUtils.isEmpty(LoginSDK.getAppSalt()) || loginStateCallback == null) {
                    throw new NullPointerException("login failed,check your params");
                }
                if (appPlatform.equals("96")) {
                    // Example: device MD5 "ab12", credential "xyz" and loginType "1" give
                    // "did=ab12&key=xyz&type=1".
                    LoginSDK.getInstance().loginDeviceFromCloud(appPlatform, String.format(keyFormat, SdkUtil.getDeviceIdMd5(context), credential, loginType), loginStateCallback);
                } else if (appPlatform.equals("95")) {
                    LoginSDK.getInstance().loginDeviceFromCloud(appPlatform, String.format(signFormat, SdkUtil.getDeviceIdMd5(context), credential, loginType), loginStateCallback);
                }
            }
        });
    }
}
