/*
 * Handles the device access-token request made by loadUserData. A received token is saved, then
 * the cash info and sign-in requests start; failure posts message 4 to show the retry view.
 */
package com.zenvovik.logic.widget;

import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginClient;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;

final class DeviceTokenCallback implements AccountLoginClient.LoginCallback {

    final TaskCenterPage page;

    DeviceTokenCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(String token) {
        AppSaveAccountInfoUtils.saveDeviceLoginAccessToken(page.mContext, token);
        page.loadCashInfo();
        page.showSignInDialog();
    }

    @Override
    public void onFailure() {
        page.uiHandler.sendEmptyMessage(4);
    }

}
