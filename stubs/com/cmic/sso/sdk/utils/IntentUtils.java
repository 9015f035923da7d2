/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts one of the SDK's screens by class name; a screen that is not in the app is logged and
 * skipped.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static void startActivity(Activity activity, String className, Bundle extras) {
        try {
            Intent intent = new Intent(activity, Class.forName(className));
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtils.warn("IntentUtils", "no screen " + className);
        }
    }
}
