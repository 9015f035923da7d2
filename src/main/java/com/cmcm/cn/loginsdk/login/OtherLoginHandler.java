/*
 * Logs in with third-party user data on a background executor. It validates the parameters, then
 * compares the data with the nickname of the stored logged-in user. Only for a different user does
 * it encrypt the data with a key read from an asset file and send it to LoginSDK's other-login
 * cloud call. Any failure, including the parameter check, is caught and reported through onError.
 */
package com.cmcm.cn.loginsdk.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;
import com.cmcm.cn.loginsdk.util.crypto.AssetCipher;

public final class OtherLoginHandler<T> implements LoginHandler<T> {

    /**
     * Overwritten with the caller's context on each run, so concurrent logins on one instance
     * share whichever value was written last.
     */
    Context context;

    @Override
    public final void loginWithType(int type, final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {

    }

    @Override
    public final void login(final Context context, final T username, final String appPlatform, final LoginStateCallback loginStateCallback) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            public final void run() {
                try {
                    OtherLoginHandler.this.context = context;
                    String userData = String.valueOf(username);
                    // Logs before validation, printing only "empty" or "***" for the user data and
                    // the salt.
                    Log.e("login", "[login] appid = " + LoginSDK.getAppId() + ", userinfo = " +
                            (TextUtils.isEmpty(userData) ? "empty" : "***") + ", appPlat = " +
                            appPlatform + ", appSalt = " + (TextUtils.isEmpty(LoginSDK.getAppSalt()) ? "empty" : "***") +
                            ", loginStateCallback = " +
                            String.valueOf(loginStateCallback) + ", context = " + String.valueOf(context));
                    if (TextUtils.isEmpty(LoginSDK.getAppId()) || TextUtils.isEmpty(userData) || TextUtils.isEmpty(appPlatform) ||
                            TextUtils.isEmpty(LoginSDK.getAppSalt()) || loginStateCallback == null || context == null) {
                        // Unlike the other handlers, this throw is inside the try, so it reaches
                        // onError when the callback is present.
                        throw new NullPointerException("login failed,check your params");
                    }
                    UserInfoBean userinfo = UserInfoStore.getInstance(OtherLoginHandler.this.context).getLoggedInUser();
                    boolean sameUser = false;
                    // This is a substring test. Nickname "ann" matches data containing "joanna",
                    // and that login is skipped with no callback at all.
                    if (userinfo != null && !TextUtils.isEmpty(userinfo.getNickName()) && userData.contains(userinfo.getNickName())) {
                        sameUser = true;
                    }
                    if (!sameUser) {
                        // Reads the key from the asset file, encrypts the UTF-8 bytes of the data,
                        // and removes characters matched by the pattern, including tabs, carriage
                        // returns and newlines, before sending.
                        String encrypted = AssetCipher.encrypt(AssetCipher.readKey(OtherLoginHandler.this.context.getResources().getAssets().open(AssetCipher.KEY_FILE_NAME)), userData.getBytes("UTF-8")).replaceAll("\\\\s*|\\t|\\r|\\n", "");
                        LoginSDK.getInstance().loginOtherFromCloud(appPlatform, encrypted, loginStateCallback);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (loginStateCallback != null) {
                        // The error code is the exception object's hash code, so it differs
                        // between failures and is not a stable code.
                        loginStateCallback.onError(e.hashCode(), e.toString());
                    }
                }
            }
        });
    }
}
