/*
 * Result handler for the task list request started by TaskCenterPage's message 2. A non-null list
 * marks the task list as loaded and goes to the handler as a BillList in message 3; failures clear
 * the flag and report a stat.
 */
package com.zenvovik.logic.widget;

import android.os.Message;

import com.syrevan.com.zenvovik.data.BillList;
import com.syrevan.com.zenvovik.logic.stats.CoinsTabErrorStat;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;

import java.util.List;

final class TaskListCallback implements ThemeRequest.ThemeCallback {

    final TaskCenterPage page;

    TaskListCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(Object value) {
        List result = (List) value;
        // A null list posts nothing and leaves isTaskListLoaded unchanged.
        if (result != null) {
            SdkLog.logDebug("🍎 NCC requestTaskList = ");
            page.isTaskListLoaded = true;
            BillList billList = new BillList();
            billList.tasks = result;
            Message message = Message.obtain();
            message.what = 3;
            message.obj = billList;
            page.uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(int code) {
        page.isTaskListLoaded = false;
        new CoinsTabErrorStat((byte) 2, String.valueOf(code)).report();
        // Codes -13 and -1 log out, passing the page as callback, instead of showing the retry
        // view.
        if (code == -13 || code == -1) {
            LoginSDK.getInstance().logout(page);
        } else {
            page.uiHandler.sendEmptyMessage(4);
        }
    }

}
