/*
 * Listens for the system broadcast that closes system dialogs and tells a HomeKeyListener when the
 * broadcast's "reason" extra is "homekey". Callers register it with closeDialogFilter; the
 * registered flag starts false and nothing in this class changes it.
 */
package com.syrevan.com.zenvovik.logic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alterel.security.CmsBaseReceiver;
import com.drarivik.log.AppLog;

public class HomeReceiver extends CmsBaseReceiver {
    public IntentFilter closeDialogFilter;
    public boolean registered;
    private HomeReceiver.HomeKeyListener listener;

    public HomeReceiver(HomeReceiver.HomeKeyListener listener) {
        closeDialogFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registered = false;
        this.listener = listener;
    }

    @Override
    protected final void onHandle(Context context, Intent intent) {
        String action;
        String reason;
        if (intent == null) {
            return;
        }
        action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Any other action is ignored, even if the receiver is registered with a broader filter.
        if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            reason = intent.getStringExtra("reason");
            new StringBuilder("receive action=").append(action).append(" , reason=").append(reason);
            AppLog.debug();
            // Only the exact "homekey" reason reaches the listener; other reasons are only logged.
            // shouldIntercept is never consulted here.
            if ("homekey".equals(reason) && listener != null) {
                listener.onHomeKey();
            }
        }
    }

    public interface HomeKeyListener {
        boolean shouldIntercept();

        void onHomeKey();
    }
}
