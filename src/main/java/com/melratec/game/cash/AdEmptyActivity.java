/*
 * Host screen with no layout of its own that exists to show the coin-earning dialog and closes
 * once that dialog is dismissed. The boolean extra "check_flag" chooses the path. When it is set,
 * a user who has not finished the guide gets the manager's guide task, and any other user gets a
 * loading dialog followed by an add-coin request. When it is unset, a stripped-down dialog shows
 * only a message and the ad area. Both paths store their dialog or task on the ZenvoVikManager
 * singleton, so each new one replaces the previous one.
 */
package com.melratec.game.cash;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.sdk.GameSdk;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.dialog.TypeEarnDialog;
import com.syrevan.com.zenvovik.logic.manager.ApplyAddCoinCallback;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;
import com.syrevan.com.zenvovik.logic.model.ApplyAddCoinModel;
import com.alterel.PrefsManager;
import com.alterel.security.util.OrientationUtil;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.main.game.cocos2d.ui.receiver.EnergyBarReceiver;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;

public class AdEmptyActivity extends Activity {
    //标识是否执行点击任务（来自 check_flag）
    private boolean isCheck;

    /**
     * Each call builds the flow afresh, so a recreated instance replaces whatever dialog is stored
     * on the manager.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A missing extra reads as false, which sends the activity down the message-only
            // branch.
            isCheck = getIntent().getBooleanExtra("check_flag", false);
        }
        AppLog.logToFile("AdEmptyActivity", "onCreate isCheck=" + isCheck);
        if (isCheck) {
            ZenvoVikManager manager = ZenvoVikManager.InstanceHolder.getInstance();
            ZenvoVikManager.CoinUpdateCallback callback = new ZenvoVikManager.CoinUpdateCallback() {
                public final void onCoinUpdate() {
                    // Hands the activity over only through a WeakReference, so the receiver side
                    // does not keep it reachable after it finishes.
                    EnergyBarReceiver.sendCoinUpdate(new WeakReference((Activity) AdEmptyActivity.this));
                }
            };
            // Whichever dialog this path creates uses this listener, so its dismissal is what
            // finishes this activity.
            DialogInterface.OnDismissListener dismissListener = new FinishOnDismissListener();
            AppLog.logToFile("ZenvoVikManager", "doTapTask");
            PrefsManager.getInstance();
            // When the "cash_new_user_guide" flag is absent, the user has not finished the guide
            // and gets the guide task instead of a coin request.
            if (!PrefsManager.getInstance().hasFlag("cash_new_user_guide")) {
                // The manager keeps a single GuideTask. It is created once and then re-pointed at
                // the current activity and callbacks on each visit.
                if (manager.guideTask == null) {
                    manager.guideTask = manager.new GuideTask(this);
                }
                manager.guideTask.activityRef = new WeakReference<>(this);
                manager.guideTask.coinCallback = callback;
                manager.guideTask.dismissListener = dismissListener;
                // Skips run() while a previous run is still in progress; that run then continues
                // with the refreshed references.
                if (!manager.guideTask.running) {
                    manager.guideTask.run();
                }
            } else {
                // The manager keeps only one earn dialog, so the old one is closed first. Any
                // exception from dismissing it is ignored.
                if (manager.typeEarnDialog != null && manager.typeEarnDialog.isShowing()) {
                    try {
                        manager.typeEarnDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                manager.typeEarnDialog = new TypeEarnDialog(this);
                // Starts in the loading state and cannot be cancelled by back or an outside touch,
                // so it closes only through code, which in turn finishes the activity.
                manager.typeEarnDialog.setLoading(true);
                manager.typeEarnDialog.setOnDismissListener(dismissListener);
                manager.typeEarnDialog.setCancelable(false);
                manager.typeEarnDialog.setDimAmount(0.7F);
                manager.typeEarnDialog.show();
                CashCenter.getInstance().reportCoinsDetails((byte) 3);
                ApplyAddCoinModel model = new ApplyAddCoinModel(this);
                AppLog.logToFile("ZenvoVikManager", "applyAddCoin");
                // The callback receives the manager, this activity, the coin callback and the
                // finish listener, so the request's outcome is handled with the same objects set
                // up above.
                model.requestWithLogin(new ApplyAddCoinCallback(manager, this, callback, dismissListener));
            }
        } else {
            ZenvoVikManager instance = ZenvoVikManager.InstanceHolder.getInstance();
            DialogInterface.OnDismissListener dismissListener = new FinishOnDismissListener();
            if (instance.typeEarnDialog != null && instance.typeEarnDialog.isShowing()) {
                try {
                    instance.typeEarnDialog.dismiss();
                } catch (Exception e) {
                }
            }
            // Message-only variant: every coin-related widget is hidden and the text is replaced,
            // leaving the ad container as the content.
            instance.typeEarnDialog = new TypeEarnDialog(this, (byte) 0);
            instance.typeEarnDialog.setLoading(false);
            instance.typeEarnDialog.setOnDismissListener(dismissListener);
            instance.typeEarnDialog.setCancelable(false);
            instance.typeEarnDialog.loadingProgress.setVisibility(View.GONE);
            instance.typeEarnDialog.topImage.setVisibility(View.GONE);
            instance.typeEarnDialog.comboCountText.setVisibility(View.GONE);
            instance.typeEarnDialog.coinText.setText(com.syrevan.com.zenvovik.R.string.type_earncoin_more_coin);
            instance.typeEarnDialog.doubleButton.setVisibility(View.GONE);
            instance.typeEarnDialog.getCoinButton.setVisibility(View.GONE);
            // In portrait only, the text margins are set to 15 dp at the sides and 14 dp on top,
            // converted to pixels.
            if (OrientationUtil.isPortrait(instance.typeEarnDialog.getContext())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) instance.typeEarnDialog.coinText.getLayoutParams();
                layoutParams.setMargins(ScreenUtil.dpToPx(15.0f), ScreenUtil.dpToPx(14.0f), ScreenUtil.dpToPx(15.0f), 0);
                instance.typeEarnDialog.coinText.setLayoutParams(layoutParams);
            }
            // The network-failure hint appears only when no view has been added to the ad
            // container yet.
            if (instance.typeEarnDialog.adContainer.getChildCount() > 0) {
                instance.typeEarnDialog.networkFailedGroup.setVisibility(View.GONE);
            } else {
                instance.typeEarnDialog.networkFailedGroup.setVisibility(View.VISIBLE);
            }
            instance.typeEarnDialog.coinLayout.setVisibility(View.GONE);
            instance.typeEarnDialog.show();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        AppLog.logToFile("AdEmptyActivity", "onDestroy");
    }

    // 在 dialog 消失的时候，finish 当前Activity
    private class FinishOnDismissListener implements DialogInterface.OnDismissListener {

        /**
         * Fires on any dismissal of a dialog built here and ends the host activity along with it.
         */
        public final void onDismiss(DialogInterface dialog) {
            AdEmptyActivity.this.finish();
        }
    }

}
