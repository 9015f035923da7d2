/*
 * Stand-in for a member of the China Mobile one-click login SDK (a sign-in service, not served):
 * plain code that lets the in-tree part of that SDK (com.cmic.sso.sdk activity/login/log) run.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
