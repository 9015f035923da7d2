/*
 * Process-wide singleton, reached through InstanceHolder, that drives the coin-earning dialogs and
 * holds their shared state: the current EarnCoinDialog, total coins, uuid, coin rate and a
 * main-thread handler. showEarnDialog and EarnDialogTask show a loading dialog, request a claim
 * through ApplyAddCoinModel, redeem it with AddCoinModel, then show the reward. Failures are drawn
 * into that same dialog by showError, using errorMessage text. GuideTask runs the same two
 * requests for the new-user guide with its own dialog and finishes the activity on failure. After
 * each successful apply, trimTask is posted; it drops the last history entry once counter reaches
 * 150.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.dialog.EarnCoinDialog;
import com.syrevan.com.zenvovik.logic.dialog.NewUserCoinDialog;
import com.syrevan.com.zenvovik.logic.dialog.TypeEarnDialog;
import com.syrevan.com.zenvovik.logic.stats.CoinsTabErrorStat;
import com.syrevan.com.zenvovik.logic.model.AddCoinModel;
import com.syrevan.com.zenvovik.logic.model.ApplyAddCoinModel;
import com.syrevan.com.zenvovik.logic.model.Callbacks;
import com.syrevan.com.zenvovik.logic.model.enity.AddCoinBean;
import com.syrevan.com.zenvovik.logic.model.enity.ApplyAddCoinBean;
import app.sdk.GameSdk;
import com.alterel.PrefsManager;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.ad.common.util.AppEnv;
import com.melratec.game.core.net.model.ApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ZenvoVikManager {

    /**
     * Called in showEarnDialog once the apply request succeeds, before the add request is sent.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Told when coins were granted, before the new balance is stored.
     */
    public interface CoinUpdateCallback {
        void onCoinUpdate();
    }

    public GuideTask guideTask;

    /**
     * New-user guide: grants the first coins (apply, then add) and shows them in the new-user
     * dialog; the guide flag is set once the coins arrive, so it runs until it succeeds once.
     */
    public final class GuideTask implements Runnable {
        /**
         * Held weakly so a queued task does not keep its activity alive; run checks the reference
         * before doing anything.
         */
        public WeakReference<Activity> activityRef;
        public CoinUpdateCallback coinCallback;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * Set true when run starts requests and cleared when the chain succeeds or fails, so
         * callers can see a guide request in flight.
         */
        public boolean running;

        public GuideTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Nothing is requested when the activity is gone or finishing, and running keeps its
            // previous value.
            final Activity activity = activityRef == null ? null : activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            running = true;
            new ApplyAddCoinModel(activity).requestWithLogin(new Callbacks.SimpleCallback<ApiResponse<ApplyAddCoinBean>>() {
                @Override
                public void onSuccess(ApiResponse<ApplyAddCoinBean> response) {
                    final ApplyAddCoinBean result = response.data;
                    // A missing body or non-zero code is passed to this callback's own onError, so
                    // it ends in onFailed like a transport error.
                    if (result == null || result.code != 0) {
                        onError(result == null ? ErrorCodes.ERROR_EMPTY_RESPONSE : result.code);
                        return;
                    }
                    new AddCoinModel(activity, result.uuid).requestWithLogin(new Callbacks.SimpleCallback<ApiResponse<AddCoinBean>>() {
                        @Override
                        public void onSuccess(ApiResponse<AddCoinBean> addResponse) {
                            AddCoinBean coinResult = addResponse.data;
                            if (coinResult == null || coinResult.code != 0) {
                                // Here onError is the add callback's own method, which also leads
                                // to onFailed.
                                onError(coinResult == null ? ErrorCodes.ERROR_EMPTY_RESPONSE : coinResult.code);
                                return;
                            }
                            running = false;
                            // The flag and coinCallback come before totalCoin and uuid are
                            // assigned, so the callback still sees the previous balance.
                            GameSdk.getInstance().requestManager.setFlag("cash_new_user_guide");
                            if (coinCallback != null) {
                                coinCallback.onCoinUpdate();
                            }
                            totalCoin = Integer.valueOf(coinResult.total_coin);
                            uuid = result.uuid;
                            // The balance and uuid are already stored when the activity is
                            // finishing; only the dialog is skipped.
                            if (activity.isFinishing()) {
                                return;
                            }
                            NewUserCoinDialog newUserDialog = new NewUserCoinDialog(activity);
                            newUserDialog.setOnDismissListener(dismissListener);
                            // Shows this grant's coins, the new total and coinRate, which stays 0
                            // until setCoinRate receives a positive value.
                            newUserDialog.showCoinReceived(Integer.valueOf(coinResult.coin), totalCoin, coinRate);
                        }

                        @Override
                        public void onError(int code) {
                            GuideTask.this.onFailed(activity, code);
                        }
                    });
                }

                @Override
                public void onError(int code) {
                    GuideTask.this.onFailed(activity, code);
                }
            });
        }

        /**
         * Both failure paths of run end here. The running flag is cleared, the code is reported
         * through reportErrorCode, and the activity is finished unless it already is.
         */
        void onFailed(Activity activity, int code) {
            running = false;
            reportErrorCode(code);
            // No dialog comes up, so the host activity is closed here.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Hands the manager to the listeners of its dialog.
     */
    public static final class DialogHolder {
        public ZenvoVikManager manager;
    }

    /**
     * Values shared with the account service: the login type and the device-login retry policy.
     */
    public static final class ZenvoVikConfig {
        /**
         * Created eagerly when the class initializes. All callers share this instance and its
         * mutable fields.
         */
        private static final ZenvoVikConfig INSTANCE = new ZenvoVikConfig();

        public int loginType;
        public int retryCount;

        public static ZenvoVikConfig getInstance() {
            return INSTANCE;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }

    /**
     * Private, so instances come from InstanceHolder. Field initializers such as coinCount = 0 and
     * the handler run before this body, so the preference values read here are the ones kept. A
     * stored progress value that parseDouble cannot read throws and fails InstanceHolder's
     * initialization.
     */
    private ZenvoVikManager() {
        PrefsManager.getInstance();
        coinCount = PrefsManager.getCoinCount();
        PrefsManager.getInstance();
        progressCount = Double.parseDouble(PrefsManager.getProgressCount());
        history = new ArrayList<>();
        trimTask = new Runnable() {
            @Override
            public final void run() {
                // Once counter reaches 150 it is wound back by 149 (150 becomes 1, 170 becomes
                // 21), and the last history entry, if any, is removed. Below 150 nothing changes.
                if (counter >= 150) {
                    counter = counter - 149;
                    if (history.size() > 0) {
                        history.remove(history.size() - 1);
                    }
                }
            }
        };
    }

    /**
     * 获取积分兑换框上积分转换比例
     */
    int coinRate;

    /**
     * @param coinRate 获取积分兑换框上积分转换比例
     */
    public final void setCoinRate(final int coinRate) {
        // Zero or negative rates are ignored, so the last positive rate, or the initial 0, stays.
        // For example, setCoinRate(0) after setCoinRate(10) keeps 10.
        if (coinRate > 0) {
            this.coinRate = coinRate;
        }
    }
    private int coinCount = 0;
    private double progressCount = 0;
    final ArrayList<Integer> history;

    public static final class InstanceHolder {
        /**
         * Holder idiom: the JVM builds the manager once, on first use of InstanceHolder, under
         * class-initialization locking.
         */
        private static final ZenvoVikManager instance = new ZenvoVikManager();

        public static ZenvoVikManager getInstance() {
            return instance;
        }
    }

    /**
     * 广告完成广播接收器
     */
    public AdDoneBroadcastReceiver adDoneReceiver;

    public final class AdDoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Every non-null intent starts TransActivity, whatever its action; a null intent is
            // ignored.
            if (intent != null) {
                Intent transIntent = null;
                try {
                    Context appContext = AppEnv.getContext();
                    transIntent = new Intent(appContext, TransActivity.class);
                    //在Context中使用此方法而不是在Activity使用该方法是因为在安卓上，
                    // startActivity(Intent intent)这个方法是在Activity类中的，并没有在ContextWrapper类重写这个方法，
                    // 在其父类Context中定义这个方法，然后再Activity类中重写了这个方法。Context.startActivity()
                    // 这方法只有当我们需要在Activity以外启动Activity的时候使用，因为一旦执行这方法我们必须执行intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    transIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any exception while building or starting the intent is caught and printed,
                    // so onReceive returns normally.
                    appContext.startActivity(transIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示积分领取提示对话框。
     *
     * @param activityContext           视图上下文
     * @param binder                    窗口token
     * @param callback                  申请成功回调
     * @param dismissOnDismissListener  积分领取提示对话框关闭回调
     */
    public final void showEarnDialog(final Context activityContext,
                               final IBinder binder,
                               final DoneCallback callback,
                               final DialogInterface.OnDismissListener dismissOnDismissListener) {
        // While a dialog is showing, this call does nothing: no request is sent and callback is
        // not run.
        if (dialog != null && dialog.isShowing()) {
            // 已经显示，直接返回。
            return;
        }

        dialog = new EarnCoinDialog(activityContext, binder);
        dialog.setLoading(true);
        dialog.setCancelable(false);
        dialog.show();

        dialog.setOnDismissListener(dismissOnDismissListener);

        final ApplyAddCoinModel applyModel = new ApplyAddCoinModel(activityContext);

        applyModel.load(new Callbacks.SimpleCallback<ApiResponse<ApplyAddCoinBean>>() {

            @Override
            public final void onSuccess(final ApiResponse<ApplyAddCoinBean> response) {
                final ApplyAddCoinBean result = response.data;
                if (result != null) {
                    // 申请成功，继续领取积分。
                    if (result.code == 0) {
                        // On a successful apply the order is: trimTask is queued on the main
                        // handler, callback.onDone runs, then the add request is sent with the
                        // apply uuid.
                        handler.post(trimTask);
                        if (callback != null) {
                            callback.onDone();
                        }

                        final AddCoinModel addCoinModel = new AddCoinModel(activityContext, result.uuid);

                        addCoinModel.load(new Callbacks.SimpleCallback<ApiResponse<AddCoinBean>>(){
                            @Override
                            public final void onSuccess(final ApiResponse<AddCoinBean> response) {
                                final AddCoinBean addResult = response.data;
                                if (addResult != null) {
                                    if (addResult.code == 0) {
                                        final int value = Integer.valueOf(addResult.coin);
                                        // Totals are written to the InstanceHolder singleton. The
                                        // uuid comes from the apply result and is also saved in
                                        // preferences.
                                        InstanceHolder.getInstance().totalCoin = Integer.valueOf(addResult.total_coin);
                                        InstanceHolder.getInstance().uuid = result.uuid;
                                        // 存储UUID
                                        PrefsManager.getInstance();
                                        PrefsManager.saveUuid(result.uuid);
                                        // 展示领取成功的积分。
                                        if (dialog != null) {
                                            dialog.setLoading(false);
                                            dialog.showReward(value, InstanceHolder.getInstance().totalCoin,
                                                    InstanceHolder.getInstance().coinRate);
                                        }
                                    } else {
                                        // service端报错，直接显示当前的错误。
                                        showError(addResult.code, addResult.msg, false);
                                    }
                                } else {
                                    // Empty add data is shown as INVALID_TASK with the
                                    // earn_task_invalid text.
                                    showError(EarnTaskCodes.INVALID_TASK,
                                            errorMessage(EarnTaskCodes.INVALID_TASK), false);
                                    errorMessage(EarnTaskCodes.INVALID_TASK);
                                }
                            }
                            @Override
                            public final void onError(final int code) {
                                showError(code, errorMessage(code), false);
                                errorMessage(code);
                            }
                        });

                    } else if (result.code == -18) {
                        // Code -18 replaces the loading dialog with a message-only one: totals,
                        // reward and tips are hidden, and the not-received text gets 15/36/15/0 dp
                        // margins.
                        if (ZenvoVikManager.this.dialog != null) {
                            ZenvoVikManager.this.dialog.dismiss();
                        }
                        if (ZenvoVikManager.this.dialog == null || !ZenvoVikManager.this.dialog.isShowing()) {
                            ZenvoVikManager.this.dialog = new EarnCoinDialog(activityContext, null);
                            ZenvoVikManager.this.dialog.setLoading(false);
                            ZenvoVikManager.this.dialog.setCancelable(false);
                            final EarnCoinDialog notReceivedDialog = ZenvoVikManager.this.dialog;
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
                            ZenvoVikManager.this.dialog.show();
                        }
                    } else {
                        // service端报错，直接显示当前的错误。
                        showError(result.code, result.msg, false);
                    }
                } else {
                    // An apply response with no data is shown as INVALID_TASK, like an empty add
                    // response.
                    showError(EarnTaskCodes.INVALID_TASK,
                            errorMessage(EarnTaskCodes.INVALID_TASK), false);
                    errorMessage(EarnTaskCodes.INVALID_TASK);
                }
            }

            @Override
            public final void onError(final int code) {
                // On transport failure the code is shown with errorMessage text, which is the
                // network-error string for any code but INVALID_TASK.
                showError(code, errorMessage(code), false);
                errorMessage(code);
            }
        });
    }

    /**
     * Set from the apply result after a successful add; showEarnDialog and EarnDialogTask also
     * save it through PrefsManager.
     */
    String uuid;

    /**
     * Boxed total from the last successful grant; it starts as null.
     */
    Integer totalCoin;

    /**
     * The single dialog slot shared by showEarnDialog, showMoreCoinDialog, EarnDialogTask and
     * showError. Each show replaces it unless the current one is still showing.
     */
    public EarnCoinDialog dialog;

    public TypeEarnDialog typeEarnDialog;

    public int status;

    /**
     * Checked against 150 by trimTask, which winds it back by 149.
     */
    int counter;

    /**
     * Bound to the main looper, so posted tasks such as trimTask run on the UI thread whatever
     * thread posts them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    final Runnable trimTask;

    /**
     * 显示获取更多积分提示对话框
     *
     * @param activityContext 视图上下文
     */
    public final void showMoreCoinDialog(final Context activityContext,
            final IBinder binder) {
        // Like showEarnDialog, this does nothing while a dialog is showing. Otherwise it builds a
        // static message dialog without any request, with the countdown hidden and the close icon
        // shown.
        if (dialog != null && dialog.isShowing()) {
            // 已经显示，直接返回。
            return;
        }
        dialog = new EarnCoinDialog(activityContext, binder);
        dialog.setLoading(false);
        dialog.setCancelable(false);
        dialog.countdownText.setVisibility(View.GONE);
        dialog.closeIcon.setVisibility(View.VISIBLE);
        dialog.totalCoinLayout.setVisibility(View.GONE);
        dialog.totalCoinIcon.setVisibility(View.GONE);
        dialog.messageText.setText(R.string.type_earncoin_more_coin);
        dialog.rewardView.setVisibility(View.GONE);
        final ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) dialog.messageText.getLayoutParams();
        layoutParams.setMargins(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(36.0F),
                ScreenUtil.dpToPx(15.0F), 0);
        dialog.messageText.setLayoutParams(layoutParams);
        dialog.tipsText.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * 弹出错误对话框
     *
     * @param code 错误码
     * @param msg 错误描述
     * @param isDoubleCoinError 双倍错误
     */
    void showError(final int code, final String msg, final boolean isDoubleCoinError) {
        // Acts only on the current dialog; with no dialog the error is dropped. Every view is set
        // on each call, so reward views left from an earlier state are hidden.
        if (dialog != null) {
            // Code -20 means login is required: needLogin is stored on the dialog and the action
            // button gets the go-to-login text. Any other code gets the get-more text.
            final boolean needLogin = code == -20;
            dialog.countdownText.setVisibility(View.GONE);
            dialog.closeIcon.setVisibility(View.VISIBLE);
            dialog.coinView.setVisibility(View.GONE);
            dialog.totalCoinLayout.setVisibility(View.GONE);
            dialog.totalCoinIcon.setVisibility(View.GONE);
            dialog.messageText.setVisibility(View.VISIBLE);
            dialog.actionButton.setVisibility(View.VISIBLE);
            dialog.rewardView.setVisibility(View.GONE);
            dialog.isDoubleError = isDoubleCoinError;
            // A double-coin error makes the title, coin view and double button INVISIBLE, so they
            // keep their layout space, and the ad container GONE. Otherwise the ad container and
            // double button are shown.
            if (isDoubleCoinError) {
                dialog.titleView.setVisibility(View.INVISIBLE);
                dialog.coinView.setVisibility(View.INVISIBLE);
                dialog.adContainer.setVisibility(View.GONE);
                dialog.doubleButton.setVisibility(View.INVISIBLE);
            } else {
                dialog.adContainer.setVisibility(View.VISIBLE);
                dialog.doubleButton.setVisibility(View.VISIBLE);
            }
            dialog.needLogin = needLogin;
            if (needLogin) {
                dialog.actionButton.setText(R.string.type_earncoin_goto_login);
            } else {
                dialog.actionButton.setText(R.string.type_earncoin_get_more);
            }
            dialog.messageText.setText(msg);
            final ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) dialog.messageText.getLayoutParams();
            // Same 15/36/15/0 dp margins as the message-only dialogs, converted with
            // ScreenUtil.dpToPx.
            layoutParams.setMargins(ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(36.0F),
                    ScreenUtil.dpToPx(15.0F), 0);
            dialog.messageText.setLayoutParams(layoutParams);
            dialog.tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 根据错误码获取错误描述
     *
     * @param code 错误码
     * @return 错误描述文本
     */
    static void reportErrorCode(final int code) {
        // The code is reported as decimal text, so 10002 becomes "10002".
        new CoinsTabErrorStat((byte) 3, String.valueOf(code)).report();
    }

    static String errorMessage(final int code) {
        final Context context = AppEnv.getContext();
        // With no app context the message is the empty string.
        if (context == null) {
            return "";
        }
        // Only INVALID_TASK has its own text. Every other code, such as NO_NETWORK (10001) or a
        // server code like -20, maps to the network-error string.
        if (code == EarnTaskCodes.INVALID_TASK) {
            return context.getResources().getString(R.string.earn_task_invalid);
        }
        return context.getResources().getString(R.string.earn_task_network_error);
    }
}
