package com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.device.LockScreenChecker;

/**
 * Watches a bound ad view and tells the listener once, when the view is really on an unlocked
 * screen; a schedule re-checks every second until then, paused while the screen is off.
 */
public final class PicksViewCheckHelper {
    private static final long CHECK_INTERVAL_MILLIS = 1000L;

    public interface CheckListener {
        /**
         * The view was seen: send the show report.
         */
        void fillReportData();
    }

    public boolean isYahooAd = false;
    public boolean checkOnLockScreen = false;
    public final Context context;
    public BroadcastReceiver screenReceiver;
    public final Scheduler scheduler = new Scheduler();
    private final View view;
    private final CheckListener listener;
    private boolean reported;

    public PicksViewCheckHelper(Context context, View view, CheckListener listener) {
        this.context = context != null ? context : (view != null ? view.getContext() : null);
        this.view = view;
        this.listener = listener;
    }

    /**
     * Reports once when the view is attached, shown, at least partly on screen and the screen is
     * unlocked (or checking on the lock screen is allowed).
     */
    public void checkView() {
        if (reported || view == null || listener == null) {
            return;
        }
        if (!checkOnLockScreen && !LockScreenChecker.isScreenUnlocked(context)) {
            return;
        }
        Rect rect = new Rect();
        if (view.isShown() && view.getWindowToken() != null && view.getGlobalVisibleRect(rect)) {
            reported = true;
            scheduler.cancel();
            SdkLog.log("PicksViewCheckHelper", "view shown, report");
            listener.fillReportData();
        }
    }

    public void release() {
        scheduler.cancel();
        if (screenReceiver != null && context != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                // not registered
            }
            screenReceiver = null;
        }
    }

    public final class Scheduler implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        public void start() {
            if (running || reported) {
                return;
            }
            running = true;
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }

        public void cancel() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            checkView();
            if (running && !reported) {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    }

    public final class MyScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent == null ? null : intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!checkOnLockScreen) {
                    scheduler.cancel();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                scheduler.start();
            }
        }
    }
}
