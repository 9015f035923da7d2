package com.cmcm.cn.loginsdk.login;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.device.MiuiDetector;
import com.cmcm.cn.loginsdk.report.LoginReport;
import com.cmcm.cn.loginsdk.util.ThreadPoolProvider;
import com.xiaomi.account.openauth.d_2;
import com.xiaomi.account.openauth.g_2;
import com.xiaomi.account.openauth.i;
import com.xiaomi.account.openauth.i$2;

import java.io.IOException;

public final class XiaomiLoginHandler<T> implements LoginHandler<T> {

    @Override
    public final void loginWithType(int type, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {

    }

    @Override
    public final void login(final Context context, final T name, final String appPlatform, final LoginStateCallback loginStateCallback) {
        ThreadPoolProvider.get().execute(new Runnable() {
            public final void run() {
                if (TextUtils.isEmpty(LoginSDK.getAppId()) || TextUtils.isEmpty(appPlatform) || TextUtils.isEmpty(LoginSDK.getAppSalt()) || loginStateCallback == null || context == null) {
                    throw new NullPointerException("login failed,check your params");
                }
                LoginReport.reportLanding(context, "", 5, 3, false);
                Activity activity = (Activity) context;
                Long clientId = (Long) name;
                MiuiDetector.Holder.getInstance();
                long clientIdValue = clientId;
                MiuiDetector.Callback2 resultCallback = new XiaomiLoginCallback(XiaomiLoginHandler.this, appPlatform, loginStateCallback);
                if (activity == null) {
                    return;
                }
                try {
                    i request = new i();
                    request.b = clientIdValue;
                    request.a = !MiuiDetector.isMiui();
                    request.c = "https://auth.example/third/login";
                    if (activity == null || activity.isFinishing()) {
                        throw new IllegalArgumentException("activity should not be null and should be running");
                    }
                    if (request.b == null || request.b <= 0L) {
                        throw new IllegalArgumentException("client id is error!!!");
                    }
                    if (TextUtils.isEmpty(request.c)) {
                        throw new IllegalArgumentException("redirect url is empty!!!");
                    }
                    if (TextUtils.isEmpty("code")) {
                        throw new IllegalArgumentException("responseType is empty!!!");
                    }
                    // Blocks until the authorization flow finishes
                    g_2 result = (g_2) new i$2(request, activity, "code").b().a();
                    if (result == null) {
                        resultCallback.onFailure("result error");
                        return;
                    }
                    if (result.b != null) {
                        resultCallback.onFailure(result.b.b);
                        return;
                    }
                    resultCallback.onSuccess(result.a != null ? result.a.h : null);
                } catch (IOException e) {
                    resultCallback.onFailure(e.toString());
                } catch (OperationCanceledException e) {
                    resultCallback.onFailure(e.toString());
                } catch (d_2 e) {
                    resultCallback.onFailure(e.toString());
                } catch (Throwable e) {
                    resultCallback.onFailure(e.toString());
                }
            }
        });
    }
}
