/*
 * Controls the task center screen. It loads the user's cash summary, then fans out into the task
 * list, newer-task and daily-task requests, and collects each result on the CashDataLoader handler
 * as a numbered message that updates TaskListAdapter. Callbacks such as TaskListCallback,
 * TaskResultCallback and DailyTaskCallback only post messages, and handleMessage applies them. The
 * list becomes visible once both isUserInfoLoaded and isTaskListLoaded are true. The countdown for
 * task "31" can resume from a remaining time and back time stored in PrefsManager, and
 * CountdownTimerTask runs it.
 */
package com.zenvovik.logic.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.TextCallback;
import com.syrevan.com.zenvovik.handler.CashDataLoader;
import com.syrevan.com.zenvovik.data.BillList;
import com.syrevan.com.zenvovik.data.CardData;
import com.syrevan.com.zenvovik.data.CashSummary;
import com.syrevan.com.zenvovik.data.TaskListData;
import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.data.bean.NewUserTaskInfo;
import com.syrevan.com.zenvovik.data.bean.TaskExtraBean;
import com.syrevan.com.zenvovik.logic.activity.AccountManagementActivity;
import com.syrevan.com.zenvovik.logic.activity.LoginChooseActivity;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.api.ServerTimeHelper;
import com.syrevan.com.zenvovik.widget.LoadingDialog;
import com.syrevan.com.zenvovik.logic.dialog.LoginGuideDialog;
import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginClient;
import com.syrevan.com.zenvovik.logic.manager.DailySignManager;
import com.syrevan.com.zenvovik.logic.manager.FetchDailyTaskCallback;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import com.syrevan.com.zenvovik.logic.manager.CheckNewTaskConsumer;
import com.syrevan.com.zenvovik.logic.manager.SignInfoCallback;
import com.syrevan.com.zenvovik.logic.manager.SignListCallback;
import com.syrevan.com.zenvovik.logic.model.CheckInState;
import com.syrevan.com.zenvovik.logic.model.CoinInfoModel;
import com.syrevan.com.zenvovik.logic.model.SignConfigTask;
import com.syrevan.com.zenvovik.logic.model.SignInfo;
import com.syrevan.com.zenvovik.logic.model.SignInfoTask;
import com.syrevan.com.zenvovik.logic.model.TaskListModel;
import com.syrevan.com.zenvovik.logic.stats.CoinsTabErrorStat;
import com.syrevan.com.zenvovik.widget.LoadingRetryView;
import com.bumptech.glide.Glide;
import com.alterel.PrefsManager;
import com.cmcm.cn.loginsdk.LoginActivity;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudRequest;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.cmcm.cn.loginsdk.view.LoadingDialogs;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.google.gson.JsonObject;
import com.melratec.game.core.sdk.tasks.GameSdkTasks;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.report.AdNeedReport;
import com.melratec.game.cn.report.WatchVideoReport;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 任务中心Page
 */
public class TaskCenterPage implements CashDataLoader.HandlerCallback, View.OnClickListener,
        LoginActivity.LoginDismissListener, DialogInterface.OnCancelListener, CloudRequest.ResponseListener {
    public static final String TAG = "c";
    public Context                        mContext;
    public LoadingRetryView               loadingRetryView;
    public RecyclerView                   taskRecyclerView;
    public ViewGroup                      contentContainer;
    public LinearLayoutManager            layoutManager;
    public DailySignManager               taskManager;
    public TaskListAdapter                taskAdapter;
    public TextView                       nicknameView;
    public CircleImageView avatarView;
    /**
     * Handler that delivers messages to handleMessage; the callbacks in this package post through
     * it, so their results are applied there in the order they were posted.
     */
    public CashDataLoader uiHandler;
    public TextCallback cashListener;
    public byte mode;

    /**
     * Set by loadCashInfo. Together with isTaskListLoaded it gates showing the list in
     * handleMessage, and both must be true.
     */
    private boolean isUserInfoLoaded = false;
    boolean isTaskListLoaded = false;

    /**
     * Passed as milliseconds to CountdownTimerTask, plus 900. The constructor may replace the
     * default with a time resumed from preferences, and syncCountdown may replace it with the
     * server's value.
     */
    int countdownSeconds = 15000;
    /**
     * Latest whole-second value written by CountdownTimerTask.onTick; it is 0 until the first
     * tick.
     */
    public int remainingSeconds = 0;

    /**
     * True when the constructor resumed a saved countdown; syncCountdown then starts the timer
     * once and clears the flag.
     */
    private boolean hasCachedCountdown = false;

    public CountDownTimer countDownTimer;

    public CashSummary taskData;

    /**
     * Login mode parsed from the tertiary field of the cash info response, forwarded to
     * AccountLoginClient and to H5 games.
     */
    int loginMode = 0;

    /**
     * Time of the last accepted avatar tap, used for the 1000 ms debounce in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Built once on first use with the list count at that moment, then reused.
     */
    private LoginGuideDialog newUserDialog;

    public TaskCenterPage() {
        // -1 means no back time is stored. Example: with 60000 ms remaining saved and a back time
        // 20000 ms ago, 20000 < 60000, so countdownSeconds becomes 40000 and the cached flag is
        // set. If 70000 ms had passed, the default stays.
        if (PrefsManager.getInstance().getAppBackTime() != -1) {
            long diffTime  = new Date().getTime() - PrefsManager.getInstance().getAppBackTime();
            long remainingTime = PrefsManager.getInstance().getLong("key_remain_time");
            if (diffTime < remainingTime) {
                countdownSeconds = (int) (remainingTime - diffTime);
                hasCachedCountdown = true;
            }
        }
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                // 重新拉取用户数据
                loadUserData();
                break;
            }
            case 2: {
                // Message 2 carries the CashSummary from loadCashInfo and starts three follow-up
                // loads: the task list (replies as 3), newer-task status for ids 91, 93, 92 and 94
                // (replies as 7), and the daily task list (replies as 8).
                taskData = (CashSummary) message.obj;
                taskAdapter.taskConfig = taskData;
                taskAdapter.notifyDataSetChanged();
                CashCenter.getInstance().refreshBalance();
                TaskListModel taskList = new TaskListModel();
                taskList.callback3 = new TaskListCallback(this);
                taskList.start(mContext);
                List newerTaskIds = new ArrayList<>();
                newerTaskIds.add(91);
                newerTaskIds.add(93);
                newerTaskIds.add(92);
                newerTaskIds.add(94);
                MissionManager newerTaskManager = MissionManager.getInstance();
                Context newerTaskContext = mContext;
                TaskResultCallback newerTaskCallback = new TaskResultCallback(this);
                // Server time is fetched on the RxJava io scheduler; CheckNewTaskConsumer receives
                // it together with the manager, the ids and the callback.
                ServerTimeHelper.getServerTime(KTypeEarnCoinApi.API_HOST).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new CheckNewTaskConsumer(newerTaskManager, newerTaskContext, newerTaskIds, newerTaskCallback));
                MissionManager dailyTaskManager = MissionManager.getInstance();
                Context dailyTaskContext = mContext;
                DailyTaskCallback dailyTaskCallback = new DailyTaskCallback(this);
                JsonObject tokenJson = new JsonObject();
                UserInfoBean userInfoBean = UserInfoStore.getInstance(dailyTaskContext).getLoggedInUser();
                String accessToken;
                // The logged-in user's access token is preferred; with no user or an empty token,
                // the stored device token is sent instead.
                if (userInfoBean == null) {
                    accessToken = "";
                } else {
                    accessToken = userInfoBean.getAccessToken();
                }
                tokenJson.addProperty("access_token", TextUtils.isEmpty(accessToken)
                        ? AppSaveAccountInfoUtils.getDeviceLoginAccessToken(dailyTaskContext) : accessToken);
                JsonObject requestJson = new JsonObject();
                requestJson.add("data", tokenJson);
                RequestBody body = RequestBody.create(MediaType.parse("Content-Type: application/json"),
                        requestJson.toString());
                ApiClient apiClient = ApiClient.Holder.INSTANCE;
                retrofit2.Call dailyTaskCall = ApiClient.createService(KTypeEarnCoinApi.API_HOST, KTypeEarnCoinApi.class)
                        .fetchDailyTaskList(body);
                AppLog.logToFile("UserMissionManager", "fetchDailyTaskList:" + requestJson.toString());
                ApiClient enqueueClient = ApiClient.Holder.INSTANCE;
                // FetchDailyTaskCallback forwards to DailyTaskCallback, which stores the list in
                // MissionManager and posts message 8.
                ApiClient.enqueue(dailyTaskCall, new FetchDailyTaskCallback(dailyTaskManager, dailyTaskCallback));
                break;
            }
            case 3: {
                BillList billList = (BillList) message.obj;
                // syncCountdown must run before setBillList, so the adapter receives task "31"
                // with its countdown already replaced by remainingSeconds.
                syncCountdown(billList);
                taskAdapter.setBillList(billList);
                break;
            }
            case 4:
                // Message 4 is the error state: the retry view is shown and the list hidden, and
                // tapping retry calls loadUserData.
                loadingRetryView.setVisibility(View.VISIBLE);
                taskRecyclerView.setVisibility(View.GONE);
                break;
            case 6: {
                CheckInState checkInState = (CheckInState) message.obj;
                taskAdapter.header = checkInState;
                taskAdapter.notifyDataSetChanged();
                // The flag is cleared before loadCashInfo, so this state object triggers only one
                // reload.
                if (checkInState.locked) {
                    checkInState.locked = false;
                    loadCashInfo();
                }
                break;
            }
            case 7: {
                MissionManager.getInstance();
                List newerTasks = new ArrayList<>();
                // Each newer task is shown unless its stored status is 2. Cards are added in the
                // order 91, 93, 92, 94, with coin amounts read from MissionManager.
                if (MissionManager.getNewerTaskStatus(91) != 2) {
                    String title = GameSdk.getInstance().appContext.getString(R.string.new_hall_game);
                    String explain = GameSdk.getInstance().appContext.getString(R.string.new_hall_explain);
                    newerTasks.add(new NewUserTaskInfo("91", MissionManager.getNewerTaskCoin(91),
                            MissionManager.getNewerTaskStatus(91), title, explain));
                }
                if (MissionManager.getNewerTaskStatus(93) != 2) {
                    String title = GameSdk.getInstance().appContext.getString(R.string.new_high_score);
                    String explain = GameSdk.getInstance().appContext.getString(R.string.new_high_score_explain);
                    newerTasks.add(new NewUserTaskInfo("93", MissionManager.getNewerTaskCoin(93),
                            MissionManager.getNewerTaskStatus(93), title, explain));
                }
                if (MissionManager.getNewerTaskStatus(92) != 2) {
                    String title = GameSdk.getInstance().appContext.getString(R.string.new_pk_room);
                    String explain = GameSdk.getInstance().appContext.getString(R.string.new_pk_room_explain);
                    newerTasks.add(new NewUserTaskInfo("92", MissionManager.getNewerTaskCoin(92),
                            MissionManager.getNewerTaskStatus(92), title, explain));
                }
                if (MissionManager.getNewerTaskStatus(94) != 2) {
                    String title = GameSdk.getInstance().appContext.getString(R.string.new_withdraw);
                    String explain = GameSdk.getInstance().appContext.getString(R.string.new_withdraw_explain);
                    newerTasks.add(new NewUserTaskInfo("94", MissionManager.getNewerTaskCoin(94),
                            MissionManager.getNewerTaskStatus(94), title, explain));
                }
                AppLog.logToFile("UserMissionManager", "task count=" + newerTasks.size());
                CardData newerTaskData = new CardData();
                newerTaskData.tasks = newerTasks;
                taskAdapter.cardData = newerTaskData;
                taskAdapter.notifyDataSetChanged();
                break;
            }
            case 8: {
                List<CheckDailyTaskBean> list = MissionManager.getInstance().dailyTasks;
                TaskListData dailyTaskList;
                // A null dailyTasks list gives the adapter a null taskList rather than an empty
                // one.
                if (list == null) {
                    dailyTaskList = null;
                } else {
                    dailyTaskList = new TaskListData();
                    dailyTaskList.tasks = list;
                }
                taskAdapter.taskList = dailyTaskList;
                taskAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
        // Runs after every message. Example: a list count of 3 gives calculationBase 6, and with
        // extra.primary "10", 10 >= 6, so the login guide shows if neither LoginSDK login check is
        // set. A list count of 0 never shows it, and primary must parse as an int.
        if (isUserInfoLoaded && isTaskListLoaded) {
            loadingRetryView.setVisibility(View.GONE);
            taskRecyclerView.setVisibility(View.VISIBLE);
            int coins = 0;
            if (taskAdapter.taskConfig != null) {
                TaskExtraBean extraBean = taskAdapter.taskConfig.extra;
                if (extraBean != null) {
                    coins = Integer.parseInt(extraBean.primary);
                }
            }
            int calculationBase = 2 * taskAdapter.getListCount();
            if (newUserDialog == null) {
                newUserDialog = new LoginGuideDialog(mContext, taskAdapter.getListCount());
            }
            if (calculationBase != 0 && coins >= calculationBase
                    && !newUserDialog.isShowing() && !LoginSDK.isWeChatLoginSP() && !LoginSDK.isPhoneLoginSP()) {
                newUserDialog.show();
            }
        }
        // The loading dialog from loadUserData is dismissed after any message, including error
        // message 4.
        try {
            if (loadingDialog!= null){
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncCountdown(BillList billList) {
        // billList.tasks is non-null here, because TaskListCallback only posts message 3 for a
        // non-null list.
        for (CashTask cashTask : billList.tasks) {
            if ("31".equalsIgnoreCase(cashTask.id)) {
                // Without a resumed countdown, the server's value for task "31" becomes
                // countdownSeconds. With one, the saved value is kept and countdownRunnable is
                // posted once to start the timer.
                if (!hasCachedCountdown) {
                    countdownSeconds = cashTask.countdown;
                } else {
                    GameSdkTasks.post(0, countdownRunnable);
                    hasCachedCountdown = false;
                }
                // The task's countdown is replaced with the timer's current value, so the list
                // shows the running timer rather than the server's number.
                cashTask.countdown = remainingSeconds;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ad_loading_retry_container) {
            loadUserData();
        }
        if (view.getId() == R.id.title_avater) {
            // Taps within 1000 ms of the last accepted one are ignored.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            if (LoginSDK.isPhoneLoginSP() || LoginSDK.isWeChatLoginSP()) {
                Intent intent = new Intent(mContext, AccountManagementActivity.class);
                mContext.startActivity(intent);
            } else {
                // The cast requires the avatar view to sit in an Activity.
                LoginChooseActivity.startFromContext((Activity) view.getContext(), "2");
            }
        }
    }

    @Override
    public final void onDismiss() {
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Same action as onDismiss, exposed as a separate listener object.
     */
    public LoginActivity.LoginDismissListener loginDismissListener = new LoginActivity.LoginDismissListener() {
        @Override
        public final void onDismiss() {
            uiHandler.sendEmptyMessage(1);
        }
    };

    private ProgressDialog loadingDialog;

    public final void loadUserData() {
        // Returns early with no context or a finishing Activity, before any dialog is created or
        // shown.
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(mContext, null, null, this);
        }
        // With no device token stored, one is requested first and DeviceTokenCallback continues
        // the load; the loading dialog is shown only on the direct path.
        if (TextUtils.isEmpty(AppSaveAccountInfoUtils.getDeviceLoginAccessToken(mContext))) {
            AccountLoginClient.getInstance().getAccessToken(new DeviceTokenCallback(this));
        } else {
            loadingDialog.show();
            loadCashInfo();
            showSignInDialog();
        }
    }

    final void showSignInDialog() {
        DailySignManager manager = taskManager;
        // All work depends on signin_switch, which defaults to 1. No dialog is opened here; it
        // only starts the sign config and sign info requests whose callbacks update taskManager.
        if (GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "signin_switch", 1) == 1) {
            // The sign config is fetched when no items are held or at most one is.
            if (manager.signItems == null || manager.signItems.size() <= 1) {
                SignConfigTask configTask = new SignConfigTask();
                configTask.setCallback(new SignListCallback(manager));
                configTask.start(manager.context);
            }
            // A logged-in user gets fresh sign info; a guest gets an empty SignInfo if none
            // exists, so later reads of signInfo are not null.
            if (UserInfoStore.getInstance(GameSdk.getInstance().appContext).hasLoggedInUser()) {
                SignInfoTask infoTask = new SignInfoTask();
                infoTask.setCallback(new SignInfoCallback(manager));
                infoTask.start(manager.context);
                return;
            }
            if (manager.signInfo == null) {
                manager.signInfo = new SignInfo();
            }
        }
    }

    public final void refreshNewerTask(long delayTime) {
        AppLog.debug(TAG, "cash page refreshNewerTask");
        Message message = Message.obtain();
        message.what = 7;
        // Rebuilds the newer-task cards from stored status after delayTime ms, without a network
        // call.
        uiHandler.sendMessageDelayed(message, delayTime);
    }

    public final void showRewardVideo() {
        final LoadingDialog videoLoadingDialog = new LoadingDialog(mContext);
        videoLoadingDialog.show();
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        AdCacheManager.getInstance().loadAd("YOUR_AD_POSID_1", 1, new com.cmcm.ad.g.a.contract.RewardAdCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logToFile("CashPageCtrl", "code:" + errorCode + ",msg:" + errorMsg);
                videoLoadingDialog.dismiss();
                // Error 8899 shows the ad-not-ready toast; every other error shows the generic
                // one.
                if (errorCode == 8899) {
                    Toast.makeText(mContext, R.string.ad_not_ready, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mContext, R.string.please_entry_pull_ad, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoad(RewardAdInfo rewardVideoAd) {
                AppLog.logToFile("CashPageCtrl", "onRewardVideoAdLoad..");
            }

            @Override
            public void onCache(final RewardAdInfo ad) {
                WatchVideoReport watchVideoReport = new WatchVideoReport((byte) 4);
                watchVideoReport.report(true);
                videoLoadingDialog.dismiss();
                // mContext must be an Activity to show the ad.
                AdCacheManager.getInstance().showAd((Activity) mContext, ad, new RewardAdCallback(TaskCenterPage.this));
            }
        });
        // These reports are sent right after loadAd is called, before any of its callbacks.
        WatchVideoReport watchVideoReport = new WatchVideoReport((byte) 3);
        watchVideoReport.report(true);
        AdNeedReport.report(" ", (byte) 3, (byte) 3);

    }

    final void loadCashInfo() {
        CoinInfoModel userInfo = new CoinInfoModel();
        userInfo.setCallback(new ThemeRequest.ThemeCallback() {
            @Override
            public void onSuccess(Object o) {
                TaskExtraBean data = (TaskExtraBean) o;
                // A null result posts nothing, so isUserInfoLoaded keeps its value and the loading
                // dialog stays until another message arrives.
                if (data != null) {
                    isUserInfoLoaded = true;
                    // tertiary must be a numeric string, or parseInt throws inside the callback.
                    loginMode = Integer.parseInt(data.tertiary);
                    AccountLoginClient.getInstance().setLoginMode(loginMode);

                    // The message is posted only after the nickname and avatar have been set.
                    CashSummary userInfo = CashSummary.from(mContext, data);
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = userInfo;
                    nicknameView.setText(userInfo.extra.primary);
                    String iconUrl = userInfo.iconUrl;
                    CashCenter.getInstance().setAvatar(iconUrl);
                    Log.d("icon_url", "page 2 url : " + userInfo.iconUrl);
                    // An empty URL shows the error image, "-" shows the guest image, and anything
                    // else loads through Glide. Glide's clear runs first, so an earlier request
                    // for this view cannot replace the new image.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        if ("-".equalsIgnoreCase(iconUrl)) {
                            Glide.with(mContext).clear(avatarView);
                            avatarView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.melratec_pic_personal_guest_animal1));
                        } else {
                            Glide.with(mContext).clear(avatarView);
                            Glide.with(mContext).load(iconUrl).into(avatarView);
                        }
                    } else {
                        Glide.with(mContext).clear(avatarView);
                        avatarView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.melratec_cn_wechat_error));
                    }
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                isUserInfoLoaded = false;
                new CoinsTabErrorStat((byte) 1, String.valueOf(errorCode)).report();
                // Codes -13 and -1 log out and register the device again. A non-empty new token is
                // saved and loadUserData restarts the whole load; an empty token, or any other
                // code, shows the retry view.
                if(errorCode == -13 || errorCode == -1){
                    LoginSDK.getInstance().logout(TaskCenterPage.this);
                    LoginSDK.getInstance().doDeviceRegister(mContext, new AccessTokenObtentionCallback() {
                        @Override
                        public void onObtention(String token) {
                            if (TextUtils.isEmpty(token)) {
                                uiHandler.sendEmptyMessage(4);
                                return;
                            }
                            AppSaveAccountInfoUtils.saveDeviceLoginAccessToken(mContext, token);
                            loadUserData();
                        }
                    }, null);
                }else {
                    uiHandler.sendEmptyMessage(4);
                }
            }
        });
        userInfo.start(mContext);
    }

    @Override
    public final void onResponse(int requestId, int statusCode, String body, String errorMessage) {
        // Only request id 1100 reloads user data.
        if (requestId == 1100) {
            loadUserData();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // loadingDialog is created lazily, so a cancel before loadUserData finds nothing to
        // dismiss.
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The timer is built once with countdownSeconds + 900 ms and then reused. Example:
            // 40000 gives 40900 ms, and a tick with 40900 ms left sets remainingSeconds to 39.
            if (countDownTimer == null) {
                countDownTimer = new CountdownTimerTask(TaskCenterPage.this, countdownSeconds + 900);
            }
            countDownTimer.start();
        }
    };

}
