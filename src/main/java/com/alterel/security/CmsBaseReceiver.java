/*
 * Template for broadcast receivers: the final onReceive checks the intent and runs the subclass's
 * onHandle synchronously while timing it, then posts onHandleAsync to the shared AsyncReceiver
 * thread for slower work.
 */
package com.alterel.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alterel.security.async.AsyncThread;
import com.alterel.security.util.IntentChecker;
import com.drarivik.log.AppLog;

public class CmsBaseReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		IntentChecker.hasSecurityCheckExtra(intent);
		// currentThreadTimeMillis counts CPU time of this thread, not wall time, so time spent
		// waiting or sleeping in onHandle is left out of the cost.
		final long time = SystemClock.currentThreadTimeMillis();
		onHandle(context, intent);
		final long cost = ((SystemClock.currentThreadTimeMillis() - time));
		if (AppLog.isDebugEnabled()) {
			Log.i(CmsBaseReceiver.class.getSimpleName(), getClass().getSimpleName() + " cost " + cost);
			// With debug logging on, a cost over 5000 ms throws, so a slow handler fails loudly.
			if (cost > 5000) {
				throw new RuntimeException(getClass().getSimpleName() + " cost " + cost + " ms");
			}
		} else {
			if (cost > 5000) {
				// 是否是主线程
				try {
					if (Looper.myLooper() == Looper.getMainLooper()) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Final copies let the anonymous Runnable capture the arguments.
		final Context con = context;
		final Intent ittent = intent;

		// Tasks on this single thread run in posting order, so the async parts of all receivers
		// run one after another, after onReceive has returned.
		AsyncThread.getAsyncReceiver().post(new Runnable() {

			@Override
			public void run() {
				onHandleAsync(con, ittent);

			}
		});

	}

	protected void onHandle(Context context, Intent intent) {
	}

	protected void onHandleAsync(Context context, Intent intent) {
	}

}
