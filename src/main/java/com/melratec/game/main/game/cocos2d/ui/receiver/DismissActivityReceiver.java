/*
 * Receives broadcasts with the DISMISS_ACT action and calls refresh on a weakly held listener. The
 * static helpers register and unregister any receiver for that action and swallow every Throwable,
 * so a double unregister or a failed register does not crash the caller.
 */
package com.melratec.game.main.game.cocos2d.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alterel.security.CmsBaseReceiver;
import com.melratec.game.main.game.cocos2d.ui.Refreshable;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;

public class DismissActivityReceiver extends CmsBaseReceiver {

    private static String ACTION = "com.melratec.game.DISMISS_ACT";
    /**
     * Weak, so the receiver never keeps the listener alive; once the listener is collected,
     * broadcasts do nothing.
     */
    WeakReference<Refreshable> listenerRef;

    public DismissActivityReceiver(Refreshable listener){
        listenerRef = new WeakReference<Refreshable>(listener);
    }

    @Override
    public final void onHandle(Context c, Intent intent) {
        // Intents that are null, have no action, or carry another action are ignored.
        if (intent != null && intent.getAction() != null) {
            if(intent.getAction().equals(ACTION)){
                if (AppLog.isDebugEnabled())
                    Log.e("DismissActivityReceiver", "dismiss me");

                // A failure inside refresh is caught and only logged when debug logging is on, so
                // the receiver itself never throws.
                try {
                    Refreshable listener = listenerRef.get();
                    if(listener != null){
                        listener.refresh();
                    }
                } catch (Exception e) {
                    if (AppLog.isDebugEnabled())
                        AppLog.error("DismissActivityReceiver", "dismiss fail");
                }
            }
        }
    }

    public static void register(Context context, BroadcastReceiver receiver){
        try {
            context.registerReceiver(receiver, new IntentFilter(ACTION));
        } catch (Throwable e) {
        }
    }

    public static void unregister(Context context,  BroadcastReceiver receiver){
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }
}
