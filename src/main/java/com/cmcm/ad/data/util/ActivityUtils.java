package com.cmcm.ad.data.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用于启动Activity的工具类
 *
 */
public final class ActivityUtils {

    /**
     * 安全地启动specific activity，不会抛出异常
     *
     * @param context 启动activity所需的context
     * @param intent  intent
     * @return true if the activity was started, false otherwise
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean handled = false;

        // Every exception is swallowed, including the one a null context or an unresolved intent
        // causes. The return value is the only signal.
        try {
            context.startActivity(intent);
            handled = true;
        } catch (Exception e) {
        }

        return handled;
    }

    /**
     * Opens url in the Play Store app; false when it cannot be started.
     */
    public static boolean openInMarket(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivitySafely(context, intent);
    }

}
