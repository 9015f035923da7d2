/*
 * Stores the fetched check-in item list on the manager and asks it to resend the state; request
 * failures are ignored.
 */
package com.syrevan.com.zenvovik.logic.manager;

import com.syrevan.com.zenvovik.logic.model.CheckInItem;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;

import java.util.List;

/**
 * 赚金币签到列表请求回调
 */
public final class SignListCallback implements ThemeRequest.ThemeCallback {
    final DailySignManager manager;

    public SignListCallback(DailySignManager manager) {
        this.manager = manager;
    }

    @Override public void onSuccess(Object object) {
        List<CheckInItem> result = (List<CheckInItem>) object;
        // A null list keeps the previous items; an empty list is stored, but sendSignState sends
        // nothing for it.
        if (result != null) {
            manager.signItems = result;
            manager.sendSignState();
        }
    }

    @Override public void onFailure(int errorCode) {

    }
}
