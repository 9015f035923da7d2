package com.syrevan.com.zenvovik.logic.login;

import android.content.Context;

import com.syrevan.com.zenvovik.AccountInfo;
import com.syrevan.com.zenvovik.logic.login.aidl.EventDispatcher;
import com.syrevan.com.zenvovik.logic.login.api.Account;
import com.syrevan.com.zenvovik.logic.login.api.AccountApi;
import com.syrevan.com.zenvovik.logic.login.api.AccountCallbacks;
import com.syrevan.com.zenvovik.logic.login.store.AccountStore;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;

/**
 * Account state of the account service: the stored account, its session id and the login state
 * (0 none, 1 initialising or logging in, 3 logged in). Login, logout and the session refresh run
 * as tasks on a worker thread; every change is saved through AccountStore and announced through
 * EventDispatcher.
 */
public final class AccountManager2 {

    private static final AccountManager2 INSTANCE = new AccountManager2();

    public boolean initialized;
    public Context context;
    public AccountApi api;
    public AccountLoginDelegate delegate;
    public int loginState;
    public AccountStore.AcountStore currentAccount;
    public String ssid;

    public interface LoginResultCallback {
        void onLoginSuccess(AccountInfo info);

        void onLoginError(int code, String msg);
    }

    public interface LogoutCallback {
        void onLogoutSuccess();

        void onError(int code, String msg);
    }

    private AccountManager2() {
    }

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    /** The logged-in account, or null when nobody is logged in. */
    public AccountInfo getAccountInfo() {
        if (loginState != 3 || currentAccount == null || currentAccount.getAccount() == null) {
            return null;
        }
        Account account = currentAccount.getAccount();
        AccountInfo info = new AccountInfo();
        info.loginType = account.getLoginType();
        info.mailName = account.getMailName();
        info.name = account.getNickName();
        info.uuid = account.getUUID();
        info.avatar = account.getAvatar();
        return info;
    }

    /** Announces a login (info given) or a logout (null). */
    public void notifyAccountChanged(AccountInfo info) {
        EventDispatcher.getInstance().notifyListeners(
                info != null ? EventDispatcher.EVENT_LOGIN : EventDispatcher.EVENT_LOGOUT, info);
    }

    void onLoggedIn(Account account) {
        currentAccount = new AccountStore.AcountStore(account);
        AccountStore.saveCurrentAccount(context, currentAccount);
        ssid = account.getSSID();
        loginState = 3;
        ZenvoVikManager.ZenvoVikConfig.getInstance().loginType = account.getLoginType();
        notifyAccountChanged(getAccountInfo());
    }

    void onLoggedOut() {
        AccountStore.deleteCurrentAccount(context);
        currentAccount = null;
        ssid = null;
        loginState = 0;
        notifyAccountChanged(null);
    }

    /** Refreshes the session of an account restored from storage and saves the new session id. */
    public static final class RestoreTask implements Runnable {
        private final AccountManager2 manager;

        public RestoreTask(AccountManager2 manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.api.changeSid(manager.ssid, new AccountCallbacks.SidCallback() {
                @Override
                public void onSuccess(String sid) {
                    if (manager.currentAccount != null && manager.currentAccount.getAccount() != null) {
                        manager.currentAccount.getAccount().setSSID(sid);
                        AccountStore.saveCurrentAccount(manager.context, manager.currentAccount);
                        manager.ssid = sid;
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    AccountLog.log("AccountLogin->restore fail code=%d msg=%s", errorCode, msg);
                }
            });
        }
    }

    /** Logs in with a third-party token; the account is saved and announced on success. */
    public static final class LoginTask implements Runnable {
        private final AccountManager2 manager;
        private final int type;
        private final String token;
        private final LoginResultCallback callback;

        public LoginTask(AccountManager2 manager, int type, String token, LoginResultCallback callback) {
            this.manager = manager;
            this.type = type;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void run() {
            final int previousState = manager.loginState;
            manager.loginState = 1;
            manager.api.login(type, token, new AccountCallbacks.LoginCallback() {
                @Override
                public void onSuccess(Account account) {
                    manager.onLoggedIn(account);
                    callback.onLoginSuccess(manager.getAccountInfo());
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    manager.loginState = previousState;
                    callback.onLoginError(errorCode, msg);
                }
            });
        }
    }

    /** Ends the session on the server, then forgets the stored account. */
    public static final class LogoutTask implements Runnable {
        private final AccountManager2 manager;
        private final LogoutCallback callback;

        public LogoutTask(AccountManager2 manager, LogoutCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (manager.loginState != 3) {
                callback.onLogoutSuccess();
                return;
            }
            manager.api.logout(manager.ssid, new AccountCallbacks.LogoutCallback() {
                @Override
                public void onSuccess() {
                    manager.onLoggedOut();
                    callback.onLogoutSuccess();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    callback.onError(errorCode, msg);
                }
            });
        }
    }
}
