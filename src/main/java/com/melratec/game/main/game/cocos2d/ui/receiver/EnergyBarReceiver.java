/*
 * Relays coin update broadcasts to a Refreshable callback. sendCoinUpdate sends the broadcast, and
 * register subscribes a receiver to the same action string, so a registered receiver's onHandle
 * refreshes whoever set the public field. The register, unregister and send helpers all swallow
 * Throwable.
 */
package com.melratec.game.main.game.cocos2d.ui.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alterel.security.CmsBaseReceiver;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;

public class EnergyBarReceiver extends CmsBaseReceiver {

    /**
     * This type resolves to the nested EnergyBarReceiver.Refreshable, not the one in the ui
     * package. While the field is null, broadcasts are received but nothing is refreshed.
     */
    public Refreshable refreshable;

    private static final String TAG = EnergyBarReceiver.class.getSimpleName();

    @Override
    protected final void onHandleAsync(Context c, Intent intent) {
        super.onHandleAsync(c, intent);
    }

    @Override
    protected final void onHandle(final Context c, Intent intent) {
        super.onHandle(c, intent);
        // Refreshes on any intent that reaches this method, without checking its action; filtering
        // relies on the IntentFilter used at registration.
        if(refreshable != null) refreshable.refresh();
    }

    public static void register(Context context, BroadcastReceiver receiver){
        try {
            context.registerReceiver(receiver, new IntentFilter("com.melratec.game.cn.update.coin"));
        } catch (Throwable e) {
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver){
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
        }
    }

    /**
     * Sends the broadcast only while the activity is still alive and not finishing. For example, a
     * collected reference or a finishing activity sends nothing, and any exception is only logged
     * in debug builds.
     */
    public static void sendCoinUpdate(WeakReference<Activity> activityRef_){
        if (AppLog.isDebugEnabled())
            Log.e(TAG, "updateEnergyCoinBroadcast");
        try {
            if(activityRef_.get() != null && !activityRef_.get().isFinishing()) {
                Intent intent = new Intent("com.melratec.game.cn.update.coin");
                activityRef_.get().sendBroadcast(intent);
            }
        } catch (Throwable e) {
            if (AppLog.isDebugEnabled())
                AppLog.error(TAG, "updateEnergyCoinBroadcast fail");
        }
    }

    public static interface Refreshable{
        public void refresh();
    }
}
