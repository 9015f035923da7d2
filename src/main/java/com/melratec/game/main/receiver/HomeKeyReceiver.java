/*
 * Listens for the system broadcast sent when system dialogs close and passes home-key presses to a
 * callback held only weakly. register and unregister both take their Context from that callback
 * and do nothing once it has been collected or returns no context. onHandle reads the broadcast's
 * "reason" extra. Only "homekey" reaches the callback, and the other reasons it checks are only
 * logged. Registration errors are swallowed, so register and unregister are best-effort and never
 * throw.
 */
package com.melratec.game.main.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alterel.security.CmsBaseReceiver;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;

public class HomeKeyReceiver extends CmsBaseReceiver {

    private final String logTag = "HomeKeyReceiver";

    /**
     * Weak so this receiver does not keep the callback alive; once it is collected, register,
     * unregister and home-key forwarding all become no-ops.
     */
    private WeakReference<HomeKeyCallback> callbackRef;

    public HomeKeyReceiver(HomeKeyCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }


    public final void register() {
        HomeKeyCallback homeKeyCallback = callbackRef.get();
        if (null == homeKeyCallback) {
            return;
        }
        Context ctx = homeKeyCallback.getAppContext();
        if (null == ctx) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            // Any failure here is swallowed, so a caller cannot tell whether registration took
            // effect.
            ctx.registerReceiver(this, filter);
        } catch (Exception ignored) {
        }
    }

    public final void unregister() {
        HomeKeyCallback homeKeyCallback = callbackRef.get();
        if (null == homeKeyCallback) {
            return;
        }
        Context ctx = homeKeyCallback.getAppContext();
        if (null == ctx) {
            return;
        }
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered on
            // this context; catching it makes a second unregister, or one without register,
            // harmless.
            ctx.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onHandle(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        AppLog.debug(logTag, "onReceive: action: " + action);
        // Only this action is added to the filter, but the check still ignores any other action
        // delivered here.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            AppLog.debug(logTag, "reason: " + reason);
            // The reason string decides the branch, and only "homekey" calls back; for example, a
            // "lock" reason is logged and nothing else happens.
            if ("homekey".equals(reason)) {
                AppLog.debug(logTag, "homekey");
                HomeKeyCallback callback = callbackRef.get();
                if (null != callback) {
                    callback.onHomeKey();
                }
            } else if ("recentapps".equals(reason)) {
                AppLog.debug(logTag, "long press home key or activity switch");
                callbackRef.get();
            } else if ("lock".equals(reason)) {
                AppLog.debug(logTag, "lock");
            } else if ("assist".equals(reason)) {
                AppLog.debug(logTag, "assist");
            }
        }
    }


    /**
     * The same Context must come back for unregister as for register, since Android ties a
     * registration to the context it was made on.
     */
    public interface HomeKeyCallback {
        Context getAppContext();

        void onHomeKey();
    }
}
