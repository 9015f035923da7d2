/*
 * Stores a non-null item list from a successful theme request on the manager, then asks the
 * manager to send the sign state.
 */
package com.syrevan.com.zenvovik.logic.manager;

import com.syrevan.com.zenvovik.logic.model.CheckInItem;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;

import java.util.List;

public final class SignItemsCallback implements ThemeRequest.ThemeCallback<Object> {
    final DailySignManager manager;

    public SignItemsCallback(DailySignManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Unchecked cast: a null result passes and is skipped below, while a non-list object
        // throws ClassCastException.
        List<CheckInItem> items = (List<CheckInItem>) obj;
        // 成功获取数据
        if (items != null) {
            manager.signItems = items;
            manager.sendSignState();
        }
    }

    @Override
    public final void onFailure(int code) {

    }
}
