/*
 * Handles the response to the daily-task list request and cuts the returned tasks down to the two
 * daily ids that MissionManager knows. A successful body's data is turned back into JSON and read
 * as a list of CheckDailyTaskBean. A task with DUODUOSHOU_DAILY_ID also updates the static
 * MissionManager.gameId, a task with PK_DAILY_ID is kept, and every other task is removed before
 * the list reaches the DailyTaskListCallback. A missing body, an unsuccessful status and a
 * transport failure all end in onFailure, which carries no detail.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.util.Log;

import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FetchDailyTaskCallback implements retrofit2.Callback<ApiResponse<Object>> {
    final MissionManager manager;
    final MissionManager.DailyTaskListCallback callback;

    public FetchDailyTaskCallback(MissionManager manager, MissionManager.DailyTaskListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResponse(retrofit2.Call<ApiResponse<Object>> call, retrofit2.Response<ApiResponse<Object>> response) {
        if (response.body() == null) {
            AppLog.i("UserMissionManager", "fetchDailyTaskList error: response null");
            if (callback != null) callback.onFailure();
            return;
        }
        if (response.body().isSuccess()) {
            AppLog.i("UserMissionManager", "fetchDailyTaskList successful:" + response
                    .body().toString());
            Gson gson = new Gson();
            // data is typed as Object, so it is written back to JSON and parsed again with a
            // TypeToken to get typed beans.
            String json = gson.toJson(response.body().data);
            Type listType = new TypeToken<ArrayList<CheckDailyTaskBean>>() {
            }.getType();
            List<CheckDailyTaskBean> resultList = gson.fromJson(json, listType);
            Iterator<CheckDailyTaskBean> it = resultList.iterator();
            while (it.hasNext()) {
                CheckDailyTaskBean task = it.next();
                // Integer.valueOf throws NumberFormatException for a non-numeric taskid, and
                // nothing here catches it. Example: "100" is kept and its game id is copied into
                // MissionManager.gameId, "95" is kept unchanged, and "91" is removed through the
                // iterator.
                int taskid = Integer.valueOf(task.getTaskid());
                if (taskid == MissionManager.DUODUOSHOU_DAILY_ID) {
                    MissionManager.gameId = task.getGameId();
                } else {
                    if (taskid == MissionManager.PK_DAILY_ID) {
                        continue;
                    } else {
                        // 移除多余数据
                        it.remove();
                    }
                }
            }
            Log.d("UserMissionManager", "onResponse: " + json);
            if (callback != null) callback.onSuccess(resultList);

        } else {
            if (callback != null) callback.onFailure();
            return;
        }
    }

    @Override
    public final void onFailure(retrofit2.Call<ApiResponse<Object>> call, Throwable t) {
        AppLog.i("UserMissionManager", "fetchDailyTaskList error:" + t);
        if (callback != null) callback.onFailure();
    }
}
