/*
 * Base receiver whose final onReceive runs onReceiveIntent synchronously, then posts onPostReceive
 * to the shared background thread. Subclasses override those two hooks, not onReceive.
 */
package com.cmcm.ad.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CMBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "CMBaseReceiver";
    private static int delayMs = 500;

    public void onReceiveIntent(Context context, Intent intent) {
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        onReceiveIntent(context, intent);
        // Follow-up work runs on the shared background thread.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public final void run() {
                onPostReceive();
            }
        });
    }

    public void onPostReceive() {
    }
}
