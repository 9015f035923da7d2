/*
 * Handles the result of a check-in request. On success it updates the manager's signInfo locally,
 * locks and resends the state, shows the success popup and reports a page stat; on failure it
 * shows a toast. Both paths clear manager.requesting at the end.
 */
package com.syrevan.com.zenvovik.logic.manager;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.dialog.DailySignSuccessDialog;
import com.syrevan.com.zenvovik.logic.model.SignInfo;
import com.syrevan.com.zenvovik.logic.stats.CoinsPageStat;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.drarivik.log.AppLog;

/**
 * 赚金币签到请求回调
 */
public final class SignRequestCallback implements ThemeRequest.ThemeCallback {
    final DailySignManager manager;

    public SignRequestCallback(DailySignManager manager) {
        this.manager = manager;
    }

    @Override public void onSuccess(Object object) {
        SignInfo info = (SignInfo) object;
        AppLog.log(DailySignManager.TAG, "request sign succ: " + info.toString());
        if (info.isSuccess()) {
            // The local update runs only if today was not already signed, so a duplicate success
            // neither counts a second day nor shows a second popup; the stat below is still
            // reported.
            if (!manager.signInfo.todaySigned) {
                manager.signInfo.addCoin = info.addCoin;
                manager.signInfo.totalCoin = info.totalCoin;
                manager.signInfo.todaySigned = true;
                // signedDays grows by one locally, e.g. 4 becomes 5, instead of the info being
                // reloaded.
                manager.signInfo.signedDays = manager.signInfo.signedDays + 1;
                // Locked before sendSignState so the resent state does not set pendingShow; this
                // relies on signState having been built by an earlier send.
                manager.signState.locked = true;
                manager.sendSignState();

                // A popup already on screen is not replaced; dismissListener clears the reference
                // when it closes.
                if (manager.popupDialog == null) {
                    manager.popupDialog = new DailySignSuccessDialog(manager.context);
                    manager.popupDialog.setOnDismissListener(manager.dismissListener);
                    manager.popupDialog.setCoinCount(info.addCoin);
                    manager.popupDialog.show();
                }
            }

            // Reported for every successful reply, with the mode of the page that issued the
            // request.
            new CoinsPageStat((byte) 2,
                              manager.signView.mode,
                              (byte) 5).report();
        } else {
            if (info.status == -1) {
                manager.showToast(manager.context.getResources()
                                          .getString(R.string.daily_sign_error_app_token_expired));
            } else {
                manager.showToast(info.reason);
            }
        }
        // Cleared on both success and failure so another sign request can start.
        manager.requesting = false;
    }

    @Override public void onFailure(int errorCode) {
        AppLog.log(DailySignManager.TAG, "request sign fail : " + errorCode);
        manager.showToast(manager.context.getResources().getString(R.string.net_error));
        manager.requesting = false;
    }
}
