/*
 * Routes taps in the task list to actions by the task's string id. Some ids open an activity with
 * the task's link, "31" plays a reward video after a network check, a fixed set of ids goes to the
 * page's cashListener, and others only log. onDayClick handles the sign-in header, either opening
 * the rules dialog or sending a sign request through DailySignManager, whose requesting and
 * signInfo fields gate duplicate requests.
 */
package com.zenvovik.logic.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.logic.activity.DownloadAppGiftActivity;
import com.syrevan.com.zenvovik.logic.activity.H5Activity;
import com.syrevan.com.zenvovik.logic.activity.H5GameActivity;
import com.syrevan.com.zenvovik.logic.activity.LoginChooseActivity;
import com.syrevan.com.zenvovik.logic.activity.SlyderAdventuresActivity;
import com.syrevan.com.zenvovik.logic.activity.WithdrawCashActivity;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.syrevan.com.zenvovik.logic.dialog.NetWarnDialog;
import com.syrevan.com.zenvovik.logic.manager.DailySignManager;
import com.syrevan.com.zenvovik.logic.manager.SignRequestCallback;
import com.syrevan.com.zenvovik.logic.model.SignTask;
import com.syrevan.com.zenvovik.logic.dialog.DailySignRuleDialog;
import com.alterel.security.util.NetworkUtil;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;

public final class TaskItemClickListener implements TaskListAdapter.ItemClickListener {

    final TaskCenterPage page;

    public TaskItemClickListener(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(CashTask task) {
        // taskId must not be null: the equalsIgnoreCase checks let null fall through, and a switch
        // on a null String throws NullPointerException.
        String taskId = task.id;
        if ("29".equalsIgnoreCase(taskId)) {
           SlyderAdventuresActivity.openFinanceUrl(task.link);
            return;
        }
        if ("30".equalsIgnoreCase(taskId)) {
            DownloadAppGiftActivity.launch(task.link, "30");
            return;
        }
        if ("31".equalsIgnoreCase(taskId)) {
            // No network shows a toast and Wi-Fi plays at once. Any other connection first asks
            // through NetWarnDialog, whose confirm button plays the video via
            // DialogCloseClickListener.
            if (NetworkUtil.isNetworkAvailable(page.mContext)) {
                boolean wifi = NetworkUtil.isWifi(page.mContext);
                if (wifi) {
                    page.showRewardVideo();
                } else {
                    NetWarnDialog netWarnDialog = new NetWarnDialog(page.mContext);
                    netWarnDialog.show();
                    netWarnDialog.sureButton.setOnClickListener(new DialogCloseClickListener(page, netWarnDialog));
                }
            } else {
                Toast.makeText(page.mContext, R.string.net_state_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if ("32".equalsIgnoreCase(taskId)) {
            // Preloads a reward ad and registers interstitial settings with no-op listeners, then
            // opens the H5 game with the page's loginMode.
            AdCacheManager.getInstance().preloadAd("YOUR_AD_POSID_2", 1, new EmptyRewardAdListener(page));
            if (AdEventReporter.getInstance() != null) {
                AdEventReporter.getInstance().registerSettings("YOUR_AD_POSID_3", new EmptyInterstitialCallback(page));
            }
            H5GameActivity.start(page.mContext, task.id, task.link, page.loginMode);
            return;
        }
        if ("9".equalsIgnoreCase(taskId)) {
            Intent intent = new Intent(page.mContext, H5Activity.class);
            intent.putExtra("h5_url", task.link);
            // Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK, and
            // mContext is only typed as Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            page.mContext.startActivity(intent);
            return;
        }
        switch (taskId) {
            case "91":
            case "92":
            case "93":
            case "95":
            case "100":
                // These ids are handed to the host through cashListener; a null listener makes the
                // tap do nothing.
                if (page.cashListener != null) {
                    page.cashListener.onText(taskId);
                }
                break;
            case "94":
                // Withdrawal needs either LoginSDK login check to pass; otherwise the login
                // chooser opens with source "2".
                if (LoginSDK.isWeChatLoginSP() || LoginSDK.isPhoneLoginSP()) {
                    Intent intent = new Intent(page.mContext, WithdrawCashActivity.class);
                    page.mContext.startActivity(intent);
                } else {
                    LoginChooseActivity.startFromContext(page.mContext, "2");
                }
                break;
            case "-100":
                if (page.cashListener != null) {
                    page.cashListener.onError(taskId);
                }
                break;
            default:
                if (AppLog.isDebugEnabled()) {
                    Log.w("NewerTaskFLow", "Task Id is not defined :" + taskId);
                }
        }
    }

    @Override
    public void onDayClick(int action) {
        switch (action) {
            // 查看签到
            case 100: {
                DailySignManager manager = page.taskManager;
                // A rule dialog is created and shown only while manager.signDialog is null, so
                // repeated taps do not stack dialogs.
                if (manager.signDialog == null) {
                    manager.signDialog = new DailySignRuleDialog(manager.context);
                    manager.signDialog.setOnDismissListener(manager.dismissListener);
                    manager.signDialog.show();
                }
                break;
            }
            // 签到
            case 101:
                if (UserInfoStore.getInstance(GameSdk.getInstance().appContext).hasLoggedInUser()) {
                    DailySignManager manager = page.taskManager;
                    // Skips the request while one is in flight or today's sign-in is already
                    // recorded. requesting is set before start, so a second tap before the
                    // response is ignored.
                    if (!manager.requesting && !(manager.signInfo != null && manager.signInfo.todaySigned)) {
                        manager.requesting = true;
                        SignTask signTask = new SignTask();
                        signTask.setCallback(new SignRequestCallback(manager));
                        signTask.start(manager.context);
                    }
                    return;
                }
                // 未登录，跳登录页面
                LoginChooseActivity.startForResult((Activity) page.mContext, "6");
                break;
            default:
                break;
        }
    }

}
