/*
 * Stores the result of the newer-task status check started by TaskCenterPage's message 2, then
 * posts message 7 on success and on error alike. The newer-task cards are then rebuilt from what
 * MissionManager now holds.
 */
package com.zenvovik.logic.widget;

import android.os.Message;

import com.syrevan.com.zenvovik.data.bean.CheckNewerTaskBean;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import app.sdk.GameSdk;

import java.util.List;

final class TaskResultCallback implements MissionManager.NewerTaskListCallback {

    final TaskCenterPage page;

    TaskResultCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(List data) {
        MissionManager.getInstance();
        if (data != null) {
            for (CheckNewerTaskBean bean : (List<CheckNewerTaskBean>) data) {
                // taskid and coin must be numeric strings, or parseInt throws. Example: taskid
                // "93" with coin "50" stores 50 under "newer_task_coin_93".
                int taskId = Integer.parseInt(bean.taskid);
                int coin = Integer.parseInt(bean.coin);
                GameSdk.getInstance().requestManager.putInt("newer_task_coin_" + taskId, coin);
                if (bean.isDone()) {
                    MissionManager.getInstance();
                    MissionManager.setNewerTaskStatus(Integer.parseInt(bean.taskid));
                }
            }
        }
        sendNewerTaskRefresh();
    }

    @Override
    public void onError(int code) {
        // Code 7001 marks all four newer tasks, 91 to 94, through setNewerTaskStatus.
        if (code == 7001) {
            MissionManager.getInstance();
            MissionManager.setNewerTaskStatus(91);
            MissionManager.setNewerTaskStatus(92);
            MissionManager.setNewerTaskStatus(93);
            MissionManager.setNewerTaskStatus(94);
        }
        sendNewerTaskRefresh();
    }

    private void sendNewerTaskRefresh() {
        Message message = Message.obtain();
        message.what = 7;
        page.uiHandler.sendMessage(message);
    }

}
