/*
 * Contract for one login channel. login takes a context, a user value and a platform, and
 * loginWithType adds an int flag. Results go to the LoginStateCallback.
 */
package com.cmcm.cn.loginsdk.login;

import android.content.Context;

import com.cmcm.cn.loginsdk.callback.LoginStateCallback;

public interface LoginHandler<T> {
    void loginWithType(int flag, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback);

    void login(Context context, T userName, String appPlatform, LoginStateCallback loginStateCallback);
}
