/*
 * Receives account switch notifications from the login service in the client's process and only
 * logs them. Both callbacks read accountInfo.name. The service side sends an empty AccountInfo
 * instead of null, so that read does not fail for its events.
 */
package com.syrevan.com.zenvovik.logic.login.aidl;

import com.syrevan.com.zenvovik.AccountInfo;
import com.syrevan.com.zenvovik.IAccountSwitcher;
import com.syrevan.com.zenvovik.logic.login.AccountLog;

/**
 * IPC 账号切换接口
 */
public final class ClientSwitcherCallback extends IAccountSwitcher.Stub {
    /**
     * Stored but not used by either callback.
     */
    final AccountLoginClient client;

    /**
     * @param client 登陆客户端
     */
    public ClientSwitcherCallback(final AccountLoginClient client) {
        this.client = client;
    }
    /**
     * 账号登陆后切换的回调接口
     *
     * @param accountInfo 登陆账号
     */
    @Override
    public final void onAccountSwitched(AccountInfo accountInfo) {
        AccountLog.log("AccountLoginClient->IAccountSwitcher->onLogin name=%s", accountInfo.name);
    }

    /**
     * 账号退出后回调接口
     *
     * @param accountInfo 退出的用户信息
     */
    @Override
    public final void onAccountAdded(AccountInfo accountInfo) {
        // Called by the service for logout events; it logs the name under a logout message.
        AccountLog.log("AccountLoginClient->IAccountSwitcher->onLogout name=%s", accountInfo.name);
    }
}
