/*
 * Splits broadcast handling into two hooks. onReceiveBefore runs synchronously on the thread that
 * delivers the broadcast. onReceiveAsync is then posted with the same context and intent to the
 * shared BackgroundThread handler, so it runs after onReceive has returned. onReceive is final, so
 * subclasses override only the hooks.
 */
package com.cmcm.ad.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.ad.common.util.BackgroundThread;

/**
 * Receiver的基类
 */
public abstract class CMBaseReceiver extends BroadcastReceiver {

    private static final String TAG = "CMBaseReceiver";

    private static int DELAY_MILLIS = 500;

    public CMBaseReceiver() {
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        onReceiveBefore(context, intent);
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public final void run() {
                onReceiveAsync(context, intent);
            }
        });
    }

    public void onReceiveBefore(Context context, Intent intent) {
    }

    public void onReceiveAsync(Context context, Intent intent){
    }
}
