/*
 * Runs the account login side of an IPC link: it returns one IAccountLogin binder to every client
 * and forwards login and logout events to the account switcher that was registered last. On
 * creation it subscribes to the login and logout events of EventDispatcher, and onEvent relays
 * each one to the switcher. Through the binder, a client registers its switcher, which also
 * initialises AccountManager2 once. The client can also start login, logout and
 * device-registration flows, and read the login state, account info and login type. Login and
 * logout are posted as tasks, so their results reach the client only through the given callbacks.
 */
package com.syrevan.com.zenvovik.logic.login.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.AccountInfo;
import com.syrevan.com.zenvovik.IAccountLogin;
import com.syrevan.com.zenvovik.IAccountSwitcher;
import com.syrevan.com.zenvovik.IDeviceLoginCallback;
import com.syrevan.com.zenvovik.ILoginCallback;
import com.syrevan.com.zenvovik.ILogoutCallback;
import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.syrevan.com.zenvovik.logic.login.AccountLoginDelegate;
import com.syrevan.com.zenvovik.logic.login.AccountManager2;
import com.syrevan.com.zenvovik.logic.login.api.AccountApi;
import com.syrevan.com.zenvovik.logic.login.store.AccountStore;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.core.sdk.tasks.GameSdkTasks;

/**
 * 跨进程账号登录服务
 */
public class AccountLoginService extends Service implements EventDispatcher.EventListener {

    /**
     * Only one switcher is held; each setSwitcher call replaces the previous one, and no events
     * are relayed until the first call.
     */
    private IAccountSwitcher switcher = null;

    /**
     * 将登录、登出事件转发给账号切换回调
     *
     * @param eventType 事件Id
     * @param data      付带数据
     */
    @Override
    public final void onEvent(int eventType, Object data) {
        // Events that arrive before any client has registered a switcher are dropped, not queued.
        if (switcher == null){
            return;
        }
        if (eventType == EventDispatcher.EVENT_LOGIN) {
            try {
                // A null payload still produces a callback, with an empty AccountInfo, so the
                // remote side never receives null.
                if (data == null) {
                    switcher.onAccountSwitched(new AccountInfo());
                    return;
                }
                switcher.onAccountSwitched((AccountInfo) data);
            } catch (RemoteException e) {
                AccountLog.log("AccountLoginService->notify->login,msg=%s", e.getMessage());
                e.printStackTrace();
            }
        } else if (eventType == EventDispatcher.EVENT_LOGOUT) {
            try {
                if (data == null) {
                    switcher.onAccountAdded(new AccountInfo());
                    return;
                }
                switcher.onAccountAdded((AccountInfo) data);
            } catch (RemoteException e) {
                AccountLog.log("AccountLoginService->notify->logout,msg=%s", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * IPC接口具体内容 服务端
     */
    private final IAccountLogin.Stub binder = new IAccountLogin.Stub() {
        /**
         * 设置账号切换接口，并在首次调用时初始化账号管理
         *
         * @param switcherCallback 账号切换回调
         */
        @Override
        public final void setSwitcher(IAccountSwitcher switcherCallback) {
            // The switcher is stored before the initialisation check, so a second client replaces
            // it even though the manager is not initialised again.
            switcher = switcherCallback;

            try {
                AccountManager2 manager = AccountManager2.getInstance();
                Context applicationContext = getApplicationContext();
                AccountLoginDelegate delegate = AccountLoginDelegate.getInstance();
                // The initialized flag makes the block below run once per process. Later calls
                // only swap the switcher.
                if (!manager.initialized) {
                    manager.context = applicationContext.getApplicationContext();
                    manager.api = new AccountApi();
                    manager.delegate = delegate;
                    // The state is 1 while the stored account is loaded. It ends as 3 if a stored
                    // account with a non-null inner account exists, and as 0 otherwise.
                    manager.loginState = 1;
                    manager.currentAccount = AccountStore.loadCurrentAccount(applicationContext);
                    // 本地存有账号时直接恢复为已登录状态
                    if (manager.currentAccount != null && manager.currentAccount.getAccount() != null) {
                        // The SSID is copied from the stored account so the restored session can
                        // be used without a new login. RestoreTask is then queued to continue the
                        // restoration.
                        manager.ssid = manager.currentAccount.getAccount().getSSID();
                        manager.loginState = 3;
                        AccountLog.log("AccountLogin->init status=%d storever=%d", 3,
                                manager.currentAccount.getStoreVer());
                        GameSdkTasks.post(2, new AccountManager2.RestoreTask(manager));
                    } else {
                        manager.loginState = 0;
                        AccountLog.log("AccountLogin->init status=%d", 0);
                    }
                    // Listeners are notified with the starting account info, which reaches this
                    // service's own onEvent and, through it, the switcher just set.
                    manager.notifyAccountChanged(manager.getAccountInfo());
                    // Set only after every step succeeded; if any step throws, the flag stays
                    // false and the next setSwitcher retries the whole block.
                    manager.initialized = true;
                }
            } catch (Exception e) {
                // Wrapped as an unchecked exception so the failure surfaces from the binder call
                // rather than being swallowed.
                throw new RuntimeException(e);
            }
        }

        /**
         * 账号登录接口
         * 注意：登录结果以接口回调为准
         *
         * @param type     第三方登录类型
         * @param authCode 第三方登录SSID
         * @param callback 登录回调
         */
        @Override
        public final void login(int type, String authCode, final ILoginCallback callback) {
            AccountLog.log("AccountLoginService->login type=%s, thirdpartyToken=%s",type, authCode);
            AccountManager2 manager = AccountManager2.getInstance();
            // Adapts the manager's result to the remote ILoginCallback. A RemoteException from a
            // gone client is logged and dropped, so the login task itself is not disturbed.
            AccountManager2.LoginResultCallback loginCallback = new AccountManager2.LoginResultCallback() {
                @Override
                public final void onLoginSuccess(AccountInfo info) {
                    try {
                        callback.onLoginSuccess(info);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AccountLog.log("AccountLoginService->onLogin msg=%s", e.getMessage());
                    }
                }

                @Override
                public final void onLoginError(int code, String msg) {
                    try {
                        callback.onLoginError(code, msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AccountLog.log("AccountLoginService->onError msg=%s", e.getMessage());
                    }
                }
            };
            AccountLog.log("AccountLogin->login token=%s,type=%d", authCode, type);
            // The binder call returns right after queueing; success or error arrives later via
            // loginCallback.
            GameSdkTasks.post(2, new AccountManager2.LoginTask(manager, type, authCode, loginCallback));
        }

        /**
         * 登陆状态获取
         *
         * @return 登录状态
         */
        @Override
        public final int getLoginState() {
            // Read straight from the manager with no synchronisation; before setSwitcher has run
            // it returns the manager's default value.
            int status = AccountManager2.getInstance().loginState;
            AccountLog.log("AccountLoginService->getCurStatus status=%d", status);
            return status;
        }

        /**
         * 用户登录信息获取
         *
         * @return 账号信息数据
         */
        @Override
        public final AccountInfo getAccountInfo() {
            AccountInfo accountInfo = AccountManager2.getInstance().getAccountInfo();
            return accountInfo;
        }

        /**
         * 修改设备登录重试策略
         */
        @Override
        public final void setRetryCount(int type) {
            // Updates the config in the service's process; AccountLoginClient.setLoginMode writes
            // to the client's own process only when this call is not available.
            ZenvoVikManager.ZenvoVikConfig.getInstance().setRetryCount(type);
        }

        /**
         * 获取设备登录的accessToken以及成功失败回调
         *
         * @param callback 接口回调
         */
        @Override
        public final void setDeviceLoginCallback(final IDeviceLoginCallback callback){
            // Calling this starts a device registration rather than just storing the callback. The
            // callback fires once, from the registration result.
            LoginSDK.getInstance().doDeviceRegister(getApplicationContext(), new AccessTokenObtentionCallback() {
                @Override
                public void onObtention(String token) {
                    try {
                        // An empty or null token is reported as onFailure and nothing is stored; a
                        // non-empty token is saved locally before the client is told.
                        if(TextUtils.isEmpty(token)){
                            callback.onFailure();
                        }else{
                            AppSaveAccountInfoUtils.saveDeviceLoginAccessToken(getApplicationContext(), token);
                            callback.onSuccess(token);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            },null);
        }

        /**
         * 退出帐号
         *
         * @param callback 退出帐号成功或者失败回调
         */
        @Override
        public final void setLogoutCallback(final ILogoutCallback callback) {
            AccountLog.log("AccountLoginService->logout");
            AccountManager2 manager = AccountManager2.getInstance();
            // Relays the logout outcome to the remote callback the same way login does, logging
            // and dropping RemoteExceptions.
            AccountManager2.LogoutCallback logoutCallback = new AccountManager2.LogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    try {
                        callback.onLogout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AccountLog.log("AccountLoginService->logout msg=%s" , e.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    try {
                        callback.onLogoutError(errorCode, errorMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        AccountLog.log("AccountLoginService->logout msg=%s" , e.getMessage());
                    }
                }
            };
            AccountLog.log("AccountLogin->logout");
            // Logout is queued like login; the method name notwithstanding, calling it is what
            // starts the logout.
            GameSdkTasks.post(2, new AccountManager2.LogoutTask(manager, logoutCallback));
        }

        @Override
        public final int getLoginType(){
            return ZenvoVikManager.ZenvoVikConfig.getInstance().loginType;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AccountLog.log("AccountLoginService->onCreate");
        // Registration happens once per service instance, so onEvent can receive login and logout
        // events for as long as the service lives.
        EventDispatcher.getInstance().register(EventDispatcher.EVENT_LOGIN, this);
        EventDispatcher.getInstance().register(EventDispatcher.EVENT_LOGOUT, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountLog.log("AccountLoginService->onDestroy");
        // Unregistering here keeps the dispatcher from calling a destroyed service; if this runs
        // during a dispatch, the entry is nulled and removed afterwards.
        EventDispatcher.getInstance().unregister(EventDispatcher.EVENT_LOGIN, this);
        EventDispatcher.getInstance().unregister(EventDispatcher.EVENT_LOGOUT, this);
    }

    /**
     * 连接Service时调用
     *
     * @param intent localIntent
     * @return IBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        AccountLog.log("AccountLoginService->onBind");
        // The same binder object is handed to every client, so all clients share the switcher
        // field and the manager state.
        return binder;
    }
}
