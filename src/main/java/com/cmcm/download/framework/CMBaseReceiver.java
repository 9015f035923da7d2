/*
 * Base broadcast receiver that moves each intent's handling off the receiving thread. onReceive,
 * which subclasses cannot override, logs its own elapsed time and posts a Runnable to the shared
 * background handler, which later calls the subclass's dispatchIntent with the same intent.
 */
package com.cmcm.download.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cmcm.download.DownloadFlags;
import com.cmcm.download.util.BackgroundHandlerThread;

public abstract class CMBaseReceiver extends BroadcastReceiver {
	/**
	 * Called once per received broadcast, on the background handler's thread rather than the
	 * thread that ran onReceive.
	 */
	public abstract void dispatchIntent(Intent intent);

	public final void onReceive(final Context pContext,
			final Intent intent) {
		final long st = System.currentTimeMillis();
		if (DownloadFlags.debug) {
			final long diffInter = System.currentTimeMillis() - st;
			if (diffInter >= 500) {
				throw new RuntimeException(CMBaseReceiver.this.getClass()
						.getName()
						+ ".onReceiveInter() takes "
						+ diffInter
						+ "ms !");
			}
		}

		Log.d("CMBaseReceiver",CMBaseReceiver.this.getClass().getName()+" "+
				(System.currentTimeMillis() - st)+"ms");
		BackgroundHandlerThread.getHandler().post(new Runnable() {
			@Override
			public final void run() {
				CMBaseReceiver.this.dispatchIntent(intent);
			}
		});
	}
}
