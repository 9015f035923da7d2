/*
 * Runs one coin-claim round for ZenvoVikManager, using the manager's dialog, handler, trim task
 * and error display as shared state. It dismisses the loading dialog and shows a non-cancelable
 * EarnCoinDialog in its loading state. It then asks ApplyAddCoinModel for a claim. On code 0 it
 * redeems the claim with AddCoinModel, using the returned uuid, and shows the granted reward. Code
 * -18 swaps in a message-only dialog, and every other failure goes to manager.showError, which
 * edits whatever dialog the manager holds at that moment.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.dialog.EarnCoinDialog;
import com.syrevan.com.zenvovik.widget.LoadingDialog;
import com.syrevan.com.zenvovik.logic.model.AddCoinModel;
import com.syrevan.com.zenvovik.logic.model.ApplyAddCoinModel;
import com.syrevan.com.zenvovik.logic.model.Callbacks;
import com.syrevan.com.zenvovik.logic.model.enity.AddCoinBean;
import com.syrevan.com.zenvovik.logic.model.enity.ApplyAddCoinBean;
import com.alterel.PrefsManager;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.core.net.model.ApiResponse;

public final class EarnDialogTask implements Runnable {

    final ZenvoVikManager manager;

    final LoadingDialog loadingDialog;

    final Context context;

    final IBinder binder;

    final DialogInterface.OnDismissListener listener;

    public EarnDialogTask(final ZenvoVikManager earnManager,
            final LoadingDialog loadingDialog,
            final Context context,
            final DialogInterface.OnDismissListener dismissListener) {

        this.manager = earnManager;
        this.loadingDialog = loadingDialog;
        this.context = context;

        // The binder is fixed to null, and run passes it unchanged to the EarnCoinDialog
        // constructor.
        this.binder = null;

        this.listener = dismissListener;
    }

    @Override
    public final void run() {
        // dismiss loading
        loadingDialog.dismiss();

        // While the manager's dialog is visible, a second run leaves that dialog untouched and
        // starts no request.
        if (manager.dialog != null && manager.dialog.isShowing()) {
            // 已经显示，直接返回。
            return;
        }

        manager.dialog = new EarnCoinDialog(context, binder);
        // The reward type and the disabled double option are set before show, so the dialog opens
        // with them. setLoading(true) keeps it loading until the add call answers.
        manager.dialog.rewardType = 112;
        manager.dialog.doubleEnabled = false;
        manager.dialog.setLoading(true);
        manager.dialog.setOnDismissListener(listener);
        manager.dialog.setCancelable(false);
        manager.dialog.show();

        // The same "5" argument is also passed to AddCoinModel below, so both requests carry it.
        final ApplyAddCoinModel applyModel = new ApplyAddCoinModel(context, "5");

        applyModel.load(new Callbacks.SimpleCallback<ApiResponse<ApplyAddCoinBean>>() {

            @Override
            public final void onSuccess(final ApiResponse<ApplyAddCoinBean> response) {
                final ApplyAddCoinBean result = response.data;
                if (result != null) {
                    // 申请成功，继续领取积分。
                    if (result.code == 0) {
                        // trimTask is queued on the manager's main-looper handler rather than run
                        // here, and the add request starts without waiting for it.
                        manager.handler.post(manager.trimTask);
                        final AddCoinModel addCoinModel = new AddCoinModel(context,
                                result.uuid,
                                "5");

                        addCoinModel.load(new Callbacks.SimpleCallback<ApiResponse<AddCoinBean>>(){
                            @Override
                            public final void onSuccess(final ApiResponse<AddCoinBean> response) {
                                final AddCoinBean addResult = response.data;
                                if (addResult != null) {
                                    if (addResult.code == 0) {
                                        // Integer.valueOf parses the coin and total strings, and a
                                        // value that is not a decimal integer throws
                                        // NumberFormatException out of this callback.
                                        final int value = Integer.valueOf(addResult.coin);
                                        manager.totalCoin = Integer.valueOf(addResult.total_coin);
                                        // The stored uuid comes from the apply result, not the add
                                        // result. It is kept on the manager and also saved through
                                        // PrefsManager.
                                        manager.uuid = result.uuid;
                                        // 存储UUID
                                        PrefsManager.getInstance();
                                        PrefsManager.saveUuid(manager.uuid);
                                        // 展示领取成功的积分。
                                        if (manager.dialog != null) {
                                            manager.dialog.setLoading(false);
                                            manager.dialog.showReward(value, manager.totalCoin, manager.coinRate);
                                        }
                                    } else {
                                        // service端报错，直接显示当前的错误。
                                        manager.showError(addResult.code, addResult.msg, false);
                                    }
                                } else {
                                    // A response with no data counts as INVALID_TASK, whose
                                    // message is the earn_task_invalid string.
                                    manager.showError(EarnTaskCodes.INVALID_TASK,
                                            ZenvoVikManager.errorMessage(EarnTaskCodes.INVALID_TASK), false);
                                }
                            }
                            @Override
                            public final void onError(final int code) {
                                // Transport errors pass their code to errorMessage, which maps
                                // every code other than INVALID_TASK to the network-error text.
                                manager.showError(code, ZenvoVikManager.errorMessage(code), false);
                            }
                        });

                    } else if (result.code == -18) {
                        // On code -18 the loading dialog is dismissed and replaced by one that
                        // hides the coin totals, reward and tips. It shows only the not-received
                        // text, with 15/36/15/0 dp margins.
                        if (manager.dialog != null) {
                            manager.dialog.dismiss();
                        }
                        // The new dialog is built only if the old one no longer reports showing
                        // after dismiss. Otherwise the manager keeps the old one.
                        if (manager.dialog == null || !manager.dialog.isShowing()) {
                            // This dialog gets no dismiss listener. Only the dismissed loading
                            // dialog carried the listener passed to this task.
                            manager.dialog = new EarnCoinDialog(context, null);
                            manager.dialog.setLoading(false);
                            manager.dialog.setCancelable(false);
                            final EarnCoinDialog notReceivedDialog = manager.dialog;
                            notReceivedDialog.totalCoinLayout.setVisibility(View.GONE);
                            notReceivedDialog.totalCoinIcon.setVisibility(View.GONE);
                            notReceivedDialog.rewardView.setVisibility(View.GONE);
                            notReceivedDialog.messageText.setText(R.string.type_earncoin_not_received_text);
                            final ConstraintLayout.LayoutParams layoutParams =
                                    (ConstraintLayout.LayoutParams) notReceivedDialog.messageText.getLayoutParams();
                            layoutParams.setMargins(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(36.0F),
                                    ScreenUtil.dpToPx(15.0F), 0);
                            notReceivedDialog.messageText.setLayoutParams(layoutParams);
                            notReceivedDialog.tipsText.setVisibility(View.GONE);
                            manager.dialog.show();
                        }
                    } else {
                        // service端报错，直接显示当前的错误。
                        manager.showError(result.code, result.msg, false);
                    }
                } else {
                    // Missing apply data is handled like missing add data: INVALID_TASK with its
                    // fixed message.
                    manager.showError(EarnTaskCodes.INVALID_TASK,
                            ZenvoVikManager.errorMessage(EarnTaskCodes.INVALID_TASK), false);
                }
            }

            @Override
            public final void onError(final int code) {
                manager.showError(code, ZenvoVikManager.errorMessage(code), false);
            }
        });
    }

}
