/*
 * Receives the user's check-in info. A successful result is stored on the manager and triggers
 * sendSignState, a failed one shows a toast, and a request failure is only logged.
 */
package com.syrevan.com.zenvovik.logic.manager;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.model.SignInfo;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.drarivik.log.AppLog;

/**
 * 赚金币签到信息回调
 */
public final class SignInfoCallback implements ThemeRequest.ThemeCallback {
    final DailySignManager manager;

    public SignInfoCallback(DailySignManager manager) {
        this.manager = manager;
    }

    @Override public void onSuccess(Object object) {
        SignInfo info = (SignInfo) object;
        // A null result is ignored without any toast.
        if (info != null) {
            if (info.isSuccess()) {
                manager.signInfo = info;
                manager.sendSignState();
            } else {
                // Status -1 gets the localized token-expired text; any other failure shows the
                // server reason, which showToast drops if it is empty.
                if (info.status == -1) {
                    manager.showToast(manager.context.getResources()
                                              .getString(R.string.daily_sign_error_app_token_expired));
                } else {
                    manager.showToast(info.reason);
                }
            }
        }
    }

    @Override public void onFailure(int errorCode) {
        AppLog.log(DailySignManager.TAG, "load user sign info fail=" + errorCode);
    }
}
