/*
 * Binds to an account login service in another app package and holds its IPC interface for
 * game-side callers. connect() starts the bind and stores the account-switch callback.
 * onServiceConnected() keeps the binder, marks the client connected and hands that callback to the
 * service. getAccessToken() and setLoginMode() work through the stored interface. setLoginMode()
 * writes the retry count to the local config instead when no interface is held.
 */
package com.syrevan.com.zenvovik.logic.login.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.sdk.GameSdk;
import com.syrevan.com.zenvovik.IAccountLogin;
import com.syrevan.com.zenvovik.IAccountSwitcher;
import com.syrevan.com.zenvovik.IDeviceLoginCallback;
import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;

/**
 * 客户端的链接器
 */
public final class AccountLoginClient implements ServiceConnection {
    /**
     * 服务端的IPC接口
     */
    private IAccountLogin service = null;

    /**
     * Lazily created shared instance. getInstance() has no locking, so it is meant to be called
     * from one thread.
     */
    private static AccountLoginClient instance;

    /**
     * 单例模式
     *
     * @return AccountLoginClient
     */
    public static AccountLoginClient getInstance() {
        if (instance == null) {
            instance = new AccountLoginClient();
        }
        return instance;
    }

    /**
     * Set only by onServiceConnected and cleared on disconnect or on a failed setSwitcher call;
     * connect() checks it to skip rebinding.
     */
    private boolean connected = false;
    private Context context;

    /**
     * Kept so that getAccessToken() can rebind with the same callback when the connection has been
     * lost.
     */
    private IAccountSwitcher.Stub switcherCallback;

    /**
     * bindService only starts the connection; the binder arrives later through onServiceConnected,
     * so the service field is still unset when this returns.
     */
    public final void connect(IAccountSwitcher.Stub callback) {
        if (connected) {
            return;
        }

        context = GameSdk.getInstance().appContext;
        switcherCallback = callback;

        try {
            Intent bindIntent = new Intent();
            bindIntent.setAction("android.service.aidl.AccountLoginService");
            bindIntent.setPackage("com.melratec.game.cn");
            // BIND_AUTO_CREATE starts the remote service if it is not running; any exception from
            // building or sending the intent is swallowed and leaves the client unconnected.
            context.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 初始化IPC服务端
     *
     * @param name         包名
     * @param localBinder Service 对象
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder localBinder) {
        AccountLog.log("AccountLoginClient->onServiceConnected name=%s", name);
        service = IAccountLogin.Stub.asInterface(localBinder);
        // Marked connected before setSwitcher so the flag is already true while the remote call
        // runs; a RemoteException below sets it back to false.
        connected = true;
        try {
            service.setSwitcher(switcherCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            AccountLog.log("onServiceConnected->init msg=%s", e.getMessage());
            connected = false;
        }
    }

    /**
     * 解除客户端关联的IPC服务端
     *
     * @param name 包名
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AccountLog.log("AccountLoginClient->onServiceDisconnected name=%s", name);
        connected = false;
        // Dropping the interface makes later getAccessToken() calls fail fast and makes
        // setLoginMode() fall back to the local config.
        service = null;
    }

    /**
     * 获取设备登录的accessToken
     *
     * @param callback 设备登录回调接口
     */
    public void getAccessToken(final LoginCallback callback) {
        // A rebind started here is asynchronous, so within this same call service stays as it was;
        // after a disconnect it is null and the caller gets onFailure.
        if (!connected) {
            connect(switcherCallback);
        }
        try {
            if (service == null) {
                //一直连不接的情况
                callback.onFailure();
                return;
            }
            // The remote method starts a device registration and reports through this stub; the
            // stub only relays the token or the failure to the local callback.
            service.setDeviceLoginCallback(new IDeviceLoginCallback.Stub() {
                @Override
                public void onSuccess(String accessToken) {
                    callback.onSuccess(accessToken);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        } catch (RemoteException e) {
            callback.onFailure();
            e.printStackTrace();
        }
    }

    /**
     * 设备登录结果接口
     */
    public interface LoginCallback {
        /**
         * 设备登录成功
         *
         * @param token 设备登录的accessToken
         */
        void onSuccess(String token);

        /**
         * 设备登陆失败
         */
        void onFailure();
    }

    /**
     * 主动更改重试策略
     */
    public void setLoginMode(int type) {
        try {
            // With a live interface the retry count goes to the service's process; otherwise, or
            // when the remote call throws, it is written to this process's config.
            if (service != null) {
                service.setRetryCount(type);
            } else {
                ZenvoVikManager.ZenvoVikConfig.getInstance().setRetryCount(type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ZenvoVikManager.ZenvoVikConfig.getInstance().setRetryCount(type);
        }
    }
}
