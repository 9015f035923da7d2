/*
 * Receives the result of the daily task list request, replaces MissionManager's shared dailyTasks
 * with it, and posts message 8 so TaskCenterPage rebuilds the daily task section.
 */
package com.zenvovik.logic.widget;

import android.os.Message;

import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;

import java.util.List;

final class DailyTaskCallback implements MissionManager.DailyTaskListCallback {

    final TaskCenterPage page;

    DailyTaskCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(List<CheckDailyTaskBean> taskList) {
        MissionManager manager = MissionManager.getInstance();
        manager.dailyTasks.clear();
        manager.dailyTasks.addAll(taskList);
        sendDailyTaskRefresh();
    }

    @Override
    public void onFailure() {
        // Failure still posts 8, so the section is redrawn from whatever dailyTasks already holds.
        sendDailyTaskRefresh();
    }

    private void sendDailyTaskRefresh() {
        Message message = Message.obtain();
        message.what = 8;
        page.uiHandler.sendMessage(message);
    }

}
