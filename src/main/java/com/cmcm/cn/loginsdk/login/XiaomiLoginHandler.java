/*
 * Logs in through Xiaomi OAuth on a background executor. It validates the SDK configuration,
 * reports a landing event, and treats the context as an Activity and the user value as a Long
 * Xiaomi app ID. It then runs the authorization request, waiting for its result. Every outcome,
 * including any exception, goes through XiaomiLoginCallback, which either starts the cloud login
 * with the code or sends the failure to onError.
 */
package com.cmcm.cn.loginsdk.login;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.device.MiuiDetector;
import com.cmcm.cn.loginsdk.report.LoginReport;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;

public final class XiaomiLoginHandler<T> implements LoginHandler<T> {

    @Override
    public final void loginWithType(int type, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {

    }

    @Override
    public final void login(final Context context, final T xiaomiAppId, final String appPlatform, final LoginStateCallback loginStateCallback) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            public final void run() {
                // This throw happens before the try, so it ends the task without notifying the
                // callback.
                if (TextUtils.isEmpty(LoginSDK.getAppId()) || TextUtils.isEmpty(appPlatform) || TextUtils.isEmpty(LoginSDK.getAppSalt()) || loginStateCallback == null || context == null) {
                    throw new NullPointerException("login failed,check your params");
                }
                // The landing report is sent before authorization starts, whether or not it later
                // succeeds.
                LoginReport.reportLanding(context, "", LoginReport.REPORT_VALUE_ACTION_BYXIAOMI, LoginReport.REPORT_VALUE_LANDINGTYPE_BYXIAOMI, false);
                // The context must be an Activity, and the user value must be a Long. Otherwise
                // these casts throw ClassCastException outside the try, and the callback is not
                // called.
                Activity activity = (Activity) context;
                Long clientId = (Long) xiaomiAppId;
                MiuiDetector.InstanceHolder.getInstance();
                // Unboxing throws NullPointerException when the app ID is null, again outside the
                // try.
                long clientIdValue = clientId;
                MiuiDetector.Callback resultCallback = new XiaomiLoginCallback(XiaomiLoginHandler.this, appPlatform, loginStateCallback);
                if (activity == null) {
                    return;
                }
                try {
                    XiaomiOAuthorize request = new XiaomiOAuthorize();
                    request.appId = clientIdValue;
                    // noMiui is true on devices that MiuiDetector does not report as MIUI.
                    request.noMiui = !MiuiDetector.isMiui();
                    request.redirectUrl = "https://auth.example/third/login";
                    if (activity == null || activity.isFinishing()) {
                        throw new IllegalArgumentException("activity should not be null and should be running");
                    }
                    // The app ID must be positive; for example, 0 fails here and becomes an
                    // onFailure call.
                    if (request.appId == null || request.appId <= 0L) {
                        throw new IllegalArgumentException("client id is error!!!");
                    }
                    if (TextUtils.isEmpty(request.redirectUrl)) {
                        throw new IllegalArgumentException("redirect url is empty!!!");
                    }
                    if (TextUtils.isEmpty("code")) {
                        throw new IllegalArgumentException("responseType is empty!!!");
                    }
                    // Blocks until the authorization flow finishes
                    XiaomiOAuthResults result = request.startGetOAuthCode(activity).getResult();
                    if (result == null) {
                        resultCallback.onFailure("result error");
                        return;
                    }
                    if (result.hasError()) {
                        resultCallback.onFailure(result.getErrorMessage());
                        return;
                    }
                    // Any exception thrown by onSuccess, including from the cloud login, is caught
                    // below and also reported as a failure.
                    resultCallback.onSuccess(result.getCode());
                } catch (IOException e) {
                    resultCallback.onFailure(e.toString());
                } catch (OperationCanceledException e) {
                    resultCallback.onFailure(e.toString());
                } catch (XMAuthericationException e) {
                    resultCallback.onFailure(e.toString());
                } catch (Throwable e) {
                    // Every caught exception becomes onFailure with its toString(), so the
                    // callback's error code is the hash of that text.
                    resultCallback.onFailure(e.toString());
                }
            }
        });
    }
}
