/*
 * Lazily created singleton that completes a WeChat login. Its constructor registers a receiver for
 * a broadcast action that carries an auth code. The receiver passes the code to LoginSDK.loginWx;
 * on success it saves the auth flag, access token and avatar URL in PrefsManager and reports to
 * callback. Callers set showProgress, loadingDialog and callback on the shared instance before the
 * broadcast arrives. Because each login shares these fields, a later caller replaces an earlier
 * caller's dialog and listener.
 */
package com.syrevan.com.zenvovik.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.PrefsManager;
import com.syrevan.com.zenvovik.widget.LoadingDialog;
import com.cmcm.ad.common.util.BroadcastManager;
import com.cmcm.ad.common.util.CMBaseReceiver;
import com.cmcm.ad.common.util.AppEnv;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;

/**
 * 登录管理
 */

public class LoginManager {
    public static String cachedUserId = "0";
    public static String cachedSource = "0";
    public Context context;
    /**
     * volatile lets other threads see a fully constructed instance through the unlocked check in
     * getInstance.
     */
    private static volatile LoginManager instance;
    public boolean showProgress;
    public LoadingDialog loadingDialog;
    public LoginListener callback;
    public int requestCode;

    private LoginManager() {
        IntentFilter loginFilter = new IntentFilter("com.melratec.game.anum.ui.login.receiver");
        // Registration happens once, when the instance is created, and uses the application-wide
        // context from AppEnv rather than any caller's context.
        BroadcastManager.getInstance(AppEnv.getContext()).registerReceiver(wechatLoginReceiver, loginFilter);
    }

    /**
     * The second null check inside the lock stops two racing threads from each building an
     * instance and registering the receiver twice.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public interface LoginListener {
        void onResult(boolean isSuccess);
    }

    private CMBaseReceiver wechatLoginReceiver = new CMBaseReceiver() {

        @Override
        public final void onPostReceive() {

        }

        @Override
        public final void onReceiveIntent(final Context context, Intent intent) {
            final String authCode = intent.getStringExtra("wechat_login_code");
            // Broadcasts without the code extra are dropped without touching the dialog or the
            // callback.
            if (authCode == null) {
                return;
            }
            // The dialog appears only when the caller asked for progress and supplied a dialog.
            if (showProgress && loadingDialog != null) {
                loadingDialog.show();
            }
            LoginSDK.getInstance().loginWx(context, authCode, "13", new LoginStateCallback() {
                @Override
                public void onSuccess(UserInfoBean userInfo) {
                    // 记录数据到缓存
                    PrefsManager.getInstance();
                    PrefsManager.getInstance().put("key_is_wechat_auth", true);
                    PrefsManager.getInstance();
                    String accessToken = userInfo.getAccessToken();
                    PrefsManager.getInstance().putString("key_wechat_access_token", accessToken);
                    PrefsManager.getInstance();
                    String headIconUrl = userInfo.getHeadIconUrl();
                    PrefsManager.getInstance().putString("key_wechat_head_url", headIconUrl);
                    // 关闭加载动画
                    if (loadingDialog != null) {
                        // On success the dialog is dismissed whether or not showProgress is set.
                        loadingDialog.dismiss();
                        // Clearing the reference means the next login shows no dialog until a
                        // caller assigns a new one.
                        loadingDialog = null;
                    }

                    // 回调
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    // Unlike the success path, this dismisses only when showProgress is true. A
                    // dialog set with showProgress false stays referenced and is not dismissed.
                    if (showProgress && loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });

        }
    };
}
