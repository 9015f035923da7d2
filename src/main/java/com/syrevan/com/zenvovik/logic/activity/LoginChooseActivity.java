package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.content.Context;

import com.cmcm.cn.loginsdk.LoginActivity;

/**
 * Opens the login page (phone or WeChat), which is the login SDK's LoginActivity; from tells it
 * which entry asked.
 */
public final class LoginChooseActivity {

    public static final int REQUEST_CODE_LOGIN = 3001;

    private LoginChooseActivity() {
    }

    public static void startFromContext(Context context, String from) {
        LoginActivity.start(context, from);
    }

    public static void startForResult(Activity activity, String from) {
        LoginActivity.startForResult(activity, from, REQUEST_CODE_LOGIN);
    }
}
