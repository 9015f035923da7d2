/*
 * Loads from a single ad channel and blocks the calling thread until the channel reports an error,
 * caches an ad, or the timeout fires. A request starts the timeout, records the load and then
 * waits on a private lock that each callback or the timeout notifies. Results reach the listener
 * as runnables posted through the handler. The returned Boolean tells AdLoadTask whether to stop:
 * it is true when a non-null ad loaded before the timeout, and always true for the last channel.
 * Errors reported by the channel and timeouts reach the listener only from the last channel, so
 * earlier failures stay silent while later channels are tried.
 */
package com.cmcm.ad.reward.load;

import android.os.Handler;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.report.AdReporterManager;
import com.cmcm.ad.g.a.contract.AdChannel;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;

import java.util.concurrent.Callable;

public final class RewardVideoTask implements Callable {
    /**
     * Read once at class initialization from the settings defaults; every task's timeout uses this
     * delay.
     */
    static final long timeoutMillis = AdSdkCore.getInstance().getSettingsSource().getDefaults().timeoutMillis;
    /**
     * Set by RewardVideoLoader.cancel and checked only before onCache is delivered.
     */
    volatile boolean cancelled;
    Handler handler;
    RewardAdCallback listener;
    /**
     * Runs on the handler after timeoutMillis and does nothing once an ad has loaded or the
     * channel has finished. Otherwise it sets timedOut, wakes the waiting thread and, for the last
     * channel, reports error 10010.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            if (RewardVideoTask.this.loading || RewardVideoTask.this.completed) {
                return;
            }
            LogUtil.e("RewardVideoAd", RewardVideoTask.this.slotId + ":" + RewardVideoTask.this.loader.getClass().getSimpleName() + " [loadRewardVideoAd] time out:" + Thread.currentThread().getName());
            // Set before the notify so the waiter sees it; later onLoad and onCache events from
            // this channel are then not forwarded.
            RewardVideoTask.this.timedOut = true;
            LogUtil.i("RewardVideoAd", RewardVideoTask.this.slotId + ":" + RewardVideoTask.this.loader.getClass().getSimpleName() + " [loadRewardVideoAd] handlerOnError, message is " + "request time out");
            synchronized (RewardVideoTask.this.lock) {
                RewardVideoTask.this.lock.notify();
            }
            if (RewardVideoTask.this.isLastLoader && RewardVideoTask.this.listener != null) {
                RewardVideoTask.this.handler.post(new ErrorNotifier(RewardVideoTask.this, 10010, "request time out"));
            }
        }
    };
    private volatile boolean cacheable;
    private final Object lock = new Object();
    private AdChannel loader;
    /**
     * True once a non-null ad loads before the timeout; this is the value returned for non-last
     * channels.
     */
    private volatile boolean loading;
    private volatile boolean isLastLoader;
    private int orientation;
    private String slotId;
    private volatile boolean timedOut;
    private volatile boolean completed;

    public RewardVideoTask(boolean isLastLoader, AdChannel loader, String slotId, boolean cacheable, int orientation, RewardAdCallback rewardAdCallback, Handler handler) {
        this.loader = loader;
        this.slotId = slotId;
        this.handler = handler;
        this.cacheable = cacheable;
        this.isLastLoader = isLastLoader;
        this.listener = rewardAdCallback;
        this.orientation = orientation;
    }

    private Boolean requestAd() {
        // The timeout is posted from a new thread through TimeoutScheduler, so the delay is
        // counted from about the start of the request.
        new Thread(new TimeoutScheduler(this)).start();
        // Status byte 1 marks the request; the callbacks record 4 on error, 2 on load and 3 on
        // cache, each with the channel type.
        AdReporterManager.getInstance().getAdViewReporter().recordLoad(this.slotId, (byte) 1, this.loader.getType(), 0, null);
        this.loader.loadAd(this.cacheable, this.orientation, new RewardAdCallback() {
            @Override
            public final void onError(int errorCode, String message) {
                AdReporterManager.getInstance().getAdViewReporter().recordLoad(RewardVideoTask.this.slotId, (byte) 4, RewardVideoTask.this.loader.getType(), errorCode, null);
                // Clearing loading after an earlier onLoad makes the task return false, so the
                // next channel is tried.
                RewardVideoTask.this.loading = false;
                RewardVideoTask.this.completed = true;
                LogUtil.i("RewardVideoAd", RewardVideoTask.this.slotId + ":" + RewardVideoTask.this.loader.getClass().getSimpleName() + " [loadRewardVideoAd] handlerOnError, message is " + message);
                synchronized (RewardVideoTask.this.lock) {
                    RewardVideoTask.this.lock.notify();
                }
                if (RewardVideoTask.this.isLastLoader && RewardVideoTask.this.listener != null) {
                    RewardVideoTask.this.handler.post(new ErrorNotifier(RewardVideoTask.this, errorCode, message));
                }
            }

            @Override
            public final void onLoad(final RewardAdInfo ad) {
                AdReporterManager.getInstance().getAdViewReporter().recordLoad(RewardVideoTask.this.slotId, (byte) 2, RewardVideoTask.this.loader.getType(), 0, ad);
                // If the timeout already fired, loading stays false, so this task returns false
                // and the next channel is tried. onLoad wakes the waiter only for a null ad; once
                // loading is true the timeout is skipped, so the wait ends only on onCache or onError.
                if (RewardVideoTask.this.timedOut) {
                    RewardVideoTask.this.loading = false;
                } else {
                    RewardVideoTask.this.loading = true;
                }
                // A null ad ends the wait at once. Unless the timeout has already fired, it
                // reaches the listener as error 10001, whether or not this channel is last.
                if (ad == null) {
                    RewardVideoTask.this.loading = false;
                    RewardVideoTask.this.completed = true;
                    synchronized (RewardVideoTask.this.lock) {
                        RewardVideoTask.this.lock.notify();
                    }
                }
                if (!RewardVideoTask.this.timedOut && RewardVideoTask.this.listener != null) {
                    RewardVideoTask.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (ad == null) {
                                RewardVideoTask.this.listener.onError(10001, "IRewardVideoAd is null");
                            } else {
                                RewardVideoTask.this.listener.onLoad(ad);
                            }
                        }
                    });
                }
            }

            @Override
            public final void onCache(final RewardAdInfo ad) {
                AdReporterManager.getInstance().getAdViewReporter().recordLoad(RewardVideoTask.this.slotId, (byte) 3, RewardVideoTask.this.loader.getType(), 0, ad);
                if (!RewardVideoTask.this.timedOut && RewardVideoTask.this.listener != null) {
                    RewardVideoTask.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Dropped if AdLoadTask has already moved on and cancelled this task.
                            if (!RewardVideoTask.this.cancelled) {
                                RewardVideoTask.this.listener.onCache(ad);
                            }
                        }
                    });
                }
                // Set whether or not the cache event was forwarded, so the waiter always wakes
                // here.
                RewardVideoTask.this.completed = true;
                synchronized (RewardVideoTask.this.lock) {
                    RewardVideoTask.this.lock.notify();
                }
            }
        });
        // Blocks until the channel fails, caches its ad or times out. A channel that answered
        // before this point (synchronously) is not waited for.
        synchronized (this.lock) {
            try {
                // Each callback sets its flag before notifying, so checking the flags inside the
                // lock keeps a notify sent before the wait from being lost.
                if (!this.completed && !this.timedOut) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The last channel returns true whatever happened, which ends AdLoadTask's loop.
        if (this.isLastLoader) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(this.loading);
    }

    @Override
    public final Object call() {
        // AdLoadTask submits this to the cached thread pool, so a pool thread stays blocked for
        // the whole wait.
        return requestAd();
    }
}
