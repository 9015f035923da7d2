package com.melratec.game.main.page.main;

import com.syrevan.com.zenvovik.logic.model.ResultCallback;
import com.google.gson.m;

/**
 * Shows the bubble only when the response has code 0 and status 1; onError does nothing.
 */
final class WithdrawStatusCallback implements ResultCallback {
    final HomeGamePage page;

    WithdrawStatusCallback(HomeGamePage page) {
        this.page = page;
    }

    @Override
    public void onSuccess(Object o) {
        m jsonObject = (m) o;
        int code = jsonObject.b("code").f();
        jsonObject.b("msg").c();
        int status = jsonObject.b("status").f();
        if (code == 0 && status == 1) {
            page.showBubble();
        }
    }

    @Override
    public void onError(int i, String s) {
    }
}
