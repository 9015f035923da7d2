/*
 * Sends and receives app events over one custom broadcast action, with the event name stored under
 * "extra_event_name" in the same intent as any other extras. The static helpers register or
 * unregister a receiver for that action and send events. When an intent arrives, onHandle reads
 * the name and the full extras bundle and passes both to the public listener. The listener must be
 * set before events arrive, or they are dropped.
 */
package com.syrevan.com.zenvovik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alterel.security.CmsBaseReceiver;
import com.drarivik.log.AppLog;

public class GameEventReceiver extends CmsBaseReceiver{

    private static final String TAG = "GameEventReceiver";

    public interface EventListener {
        void onEvent(String eventName, Bundle data);
    }

    /**
     * Assigned directly by callers; while it is null, received events are discarded without
     * notice.
     */
    public EventListener listener;


    @Override
    protected final void onHandleAsync(Context context, Intent intent) {
        super.onHandleAsync(context, intent);
    }

    @Override
    protected final void onHandle(Context context, Intent intent) {
        super.onHandle(context, intent);
        if (intent != null) {
            String eventName = intent.getStringExtra("extra_event_name");
            // These extras also contain the "extra_event_name" entry, so the listener gets the
            // name both as an argument and inside the bundle.
            Bundle extra = intent.getExtras();
            if (listener != null) {
                listener.onEvent(eventName ,extra);
            }
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter("com.melratec.game.cn.cocos.game.event");
            context.registerReceiver(receiver,filter);
        }catch (Throwable t) {
            // A failed registration is only logged, so the caller gets no signal that events will
            // not arrive.
            AppLog.error(TAG, "register failure!!! " + t.getMessage());
        }

    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws; swallowing it lets this be
            // called more than once.
            context.unregisterReceiver(receiver);
        }catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Sends a game event with its extras to the registered receivers.
     */
    public static void sendEvent(Context context, String eventName, Bundle extras) {
        try {
            Intent intent = new Intent("com.melratec.game.cn.cocos.game.event");
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Set after putExtras, so an "extra_event_name" key in the caller's extras is
            // overwritten by eventName.
            intent.putExtra("extra_event_name", eventName);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            AppLog.error(TAG, "sendEvent fail " + t.getMessage());
        }
    }

    /**
     * 分发游戏通知
     */
    public static void sendEnergyCoinBroadcast(Context context, String eventName) {
        if (AppLog.isDebugEnabled()) {
            Log.e(TAG, "updateEnergyCoinBroadcast");
        }
        try {
            // Unlike sendEvent, this intent carries only the event name and no other extras.
            Intent intent = new Intent("com.melratec.game.cn.cocos.game.event");
            intent.putExtra("extra_event_name", eventName);
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            // Send failures are logged only when debug logging is on; otherwise they vanish.
            if (AppLog.isDebugEnabled()) {
                AppLog.error(TAG, "updateEnergyCoinBroadcast fail");
            }
        }
    }
}
