/*
 * Central point for newer tasks and daily tasks: a lazily created singleton that holds the
 * KTypeEarnCoinApi service used by this package's request classes, plus the list of daily tasks.
 * Each newer task's completion is kept in GameSdk's requestManager store under
 * NEWER_TASK_STATUS_KEY_PREFIX plus the id, where 0 means not done and 2 means done; only ids 91
 * to 94 are accepted. Daily ids 100 and 95 select the titles and subtitles. requestDoneDailyTask
 * fetches the server time and then reports a daily task as finished. The nested interfaces are the
 * callbacks that the request classes report through.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.content.Context;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.data.bean.CheckNewerTaskBean;
import com.syrevan.com.zenvovik.data.bean.base.TaskRequestBody;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.api.ServerTimeHelper;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.JsonObject;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import app.sdk.GameSdk;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理,新手任务，每日任务
 */

public class MissionManager {

    /**
     * volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MissionManager instance;

    /**
     * Public and mutable. It starts empty, so findDailyTask returns null until something fills it.
     */
    public List<CheckDailyTaskBean> dailyTasks = new ArrayList<>();
    KTypeEarnCoinApi api;

    //新手任务状态,0是默认值，2成功后
    static final String NEWER_TASK_STATUS_KEY_PREFIX = "newer_task_status_";

    //每日任务id
    final static int DUODUOSHOU_DAILY_ID = 100;
    final static int PK_DAILY_ID = 95;

    /**
     * Static default game id. FetchDailyTaskCallback overwrites it with task 100's game id
     * whenever a fetched daily list contains that task.
     */
    public static int gameId = 418;

    private MissionManager() {
        ApiClient holder = ApiClient.Holder.INSTANCE;
        // Created once, together with the singleton, and read by CheckNewTaskConsumer through the
        // package-private api field.
        api = holder.createService(KTypeEarnCoinApi.API_HOST, KTypeEarnCoinApi.class);
    }

    public static MissionManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (MissionManager.class) {
                if (instance == null) {
                    instance = new MissionManager();
                }
            }
        }
        return instance;
    }

    public static int getNewerTaskStatus(int taskid) {
        switch (taskid) {
            case 91:
            case 92:
            case 93:
            case 94:
                // The default of 0 covers ids that have never been stored, so they read as not
                // completed.
                return GameSdk.getInstance().requestManager.getInt(MissionManager.NEWER_TASK_STATUS_KEY_PREFIX + taskid, 0);
            default:
                // Any other id only prints a stack trace and returns 0, the same value an
                // unfinished task gets.
                try {
                    throw new Exception("mission not defined!!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
        }
    }

    public static void setNewerTaskStatus(int taskid) {
        AppLog.i("UserMissionManager", "set newer mission status:" + taskid + "|" + 2);
        switch (taskid) {
            case 91:
            case 92:
            case 93:
            case 94:
                // Always stores 2, the completed state; nothing in this class writes 0 back.
                GameSdk.getInstance().requestManager.putInt(MissionManager.NEWER_TASK_STATUS_KEY_PREFIX + taskid, 2);
                break;
            default:
                try {
                    throw new Exception("mission not defined!!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public final CheckDailyTaskBean findDailyTask(int taskId) {
        for (CheckDailyTaskBean task : dailyTasks) {
            // Task ids are held as strings, so the int is converted for the comparison. The first
            // match in list order wins.
            if (task.getTaskid().equals(String.valueOf(taskId))) {
                return task;
            }
        }
        return null;
    }

    public static void completeNewerTask(int taskId) {
        // Writes only when the status is not already 2, which avoids a repeated store and log
        // line. For an unknown id the status reads 0 and the setter only prints a stack trace.
        if (getNewerTaskStatus(taskId) != 2) {
            MissionManager.setNewerTaskStatus(taskId);
        }
    }

    public static int getNewerTaskCoin(int taskId) {
        // Reward amount per task id, read from the same store, with 1000 when no value is stored.
        return GameSdk.getInstance().requestManager.getInt("newer_task_coin_" + taskId, 1000);
    }

    public static String getDailyTaskTitle(CheckDailyTaskBean bean) {
        // parseInt throws NumberFormatException for a non-numeric task id; an unknown numeric id
        // gets an empty title.
        switch (Integer.parseInt(bean.getTaskid())) {
            case DUODUOSHOU_DAILY_ID:
                return GameSdk.getInstance().appContext.getString(R.string.duoduoshou_daily_title);
            case PK_DAILY_ID:
                return GameSdk.getInstance().appContext.getString(R.string.pk_daily_title);
            default:
                return "";
        }
    }

    public static String getDailyTaskSubtitle(CheckDailyTaskBean bean) {
        switch (Integer.parseInt(bean.getTaskid())) {
            case DUODUOSHOU_DAILY_ID:
                // Appends the current level's score and the 分 suffix, so task 100 needs non-null
                // current level data.
                return GameSdk.getInstance().appContext.getString(R.string.kaixin_duoduoshou_subtitle) + bean.getCurrentLvData().getScore() + "分";
            case PK_DAILY_ID:
                return GameSdk.getInstance().appContext.getString(R.string.pk_daily_subtitle);
            default:
                return "";
        }
    }

    public final void requestDoneDailyTask(final Context context, final int taskid, final int level, DoneCallback done) {
        // The request is built inside the server-time subscription, so the timestamp sent is the
        // one the server reported.
        ServerTimeHelper.getServerTime(KTypeEarnCoinApi.API_HOST).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public final void accept(Object serverTime) {
                Long timestamp = (Long) serverTime;
                JsonObject jsonObject = new JsonObject();
                UserInfoBean user;
                user = UserInfoStore.getInstance(context).getLoggedInUser();
                String accessToken = "";
                if (user != null) {
                    String userToken = user.getAccessToken();
                    if (userToken != null) {
                        accessToken = userToken;
                    }
                }
                // 未登录时使用设备登录的token
                if (TextUtils.isEmpty(accessToken)) {
                    accessToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
                }
                jsonObject.addProperty("access_token", accessToken);
                jsonObject.addProperty("taskid", String.valueOf(taskid));
                jsonObject.addProperty("timestamp", timestamp);
                jsonObject.addProperty("level", Integer.valueOf(level));
                // The sign is computed over the four fields already added, so it must stay after
                // them and before the wrapping step; a field added later would not be covered by
                // it.
                jsonObject.addProperty("sign", TaskRequestBody.signParams(TaskRequestBody.toParamMap(jsonObject), "YOUR_SIGN_KEY"));
                JsonObject jsonObject2 = new JsonObject();
                // The signed fields are sent nested under a top-level "data" key.
                jsonObject2.add("data", jsonObject);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject2.toString());
                ApiClient holder = ApiClient.Holder.INSTANCE;
                retrofit2.Call<ApiResponse<Object>> requestDoneDailyTask = holder.createService(KTypeEarnCoinApi.API_HOST,
                        KTypeEarnCoinApi.class).requestDoneDailyTask(body);
                AppLog.i("UserMissionManager", "requestDoneDailyTask:" + body.toString());
                ApiClient instance = ApiClient.Holder.INSTANCE;
                instance.enqueue(requestDoneDailyTask, new retrofit2.Callback<ApiResponse<Object>>() {
                    @Override
                    public final void onResponse(retrofit2.Call<ApiResponse<Object>> call, retrofit2.Response<ApiResponse<Object>> response) {
                        // Only a successful body calls done. A null body, a server error and a
                        // transport failure are only logged, so the caller is not told about them.
                        if (response.body() == null) {
                            AppLog.i("UserMissionManager", "requestDoneDailyTask error: response null");
                        } else if (response.body().isSuccess()) {
                            if (done != null) {
                                done.onDone();
                            }
                            AppLog.i("UserMissionManager", "requestDoneDailyTask success:" + response.body().toString());
                        } else {
                            AppLog.i("UserMissionManager", "requestDoneDailyTask error:" + response.body().status + "|" + response.body().message);
                        }
                    }

                    @Override
                    public final void onFailure(retrofit2.Call<ApiResponse<Object>> call, Throwable t) {
                        AppLog.i("UserMissionManager", "requestDoneDailyTask error:" + t);
                    }
                });
            }
        });
    }

    /**
     * Request classes call setLoading(false) before reporting a coin result or error, and
     * SetLoadingConsumer calls it alone.
     */
    public interface CoinCallback {
        void setLoading(boolean loading);

        void onCoinResult(int coin);

        void onCoinError(int errorCode, String message);
    }

    public interface NewerTaskListCallback {
        void onSuccess(List<CheckNewerTaskBean> tasks);

        void onError(int errorCode);
    }

    public interface DailyTaskListCallback {
        void onSuccess(List<CheckDailyTaskBean> tasks);

        void onFailure();
    }

    public interface DoneCallback {
        void onDone();
    }

}
