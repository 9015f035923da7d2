/*
 * Handles the result of a withdraw-status request by reading the integer fields code and status
 * from the returned JsonObject. It shows the page's bubble only when code is 0 and status is 1.
 * Errors are ignored.
 */
package com.melratec.game.main.page.main;

import com.syrevan.com.zenvovik.logic.model.ResultCallback;
import com.google.gson.JsonObject;

final class WithdrawStatusCallback implements ResultCallback {
    final HomeGamePage page;

    WithdrawStatusCallback(HomeGamePage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(Object o) {
        JsonObject jsonObject = (JsonObject) o;
        int code = jsonObject.get("code").getAsInt();
        jsonObject.get("msg").getAsString();
        int status = jsonObject.get("status").getAsInt();
        if (code == 0 && status == 1) {
            page.showBubble();
        }
    }

    @Override
    public void onError(int i, String s) {
    }
}
