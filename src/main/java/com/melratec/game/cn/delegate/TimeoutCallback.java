/*
 * Wraps a RewardAdCallback for AdCacheManager.loadAd, forwarding each event to the inner callback.
 * For three fixed placement ids it also adds a 5-second deadline for caching. The constructor
 * starts an Rx timer; if it fires before onCache, error 8899 is raised through this object's own
 * onError. onCache and onError both cancel the timer. The volatile loaded and timedOut flags are
 * shared between the timer consumer and the ad callbacks; once timedOut is set, a late onCache is
 * no longer forwarded.
 */
package com.melratec.game.cn.delegate;

import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.melratec.game.cn.config.ReportSwitches;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 
 * 异步回馈类
 *
 *
 */
public final class TimeoutCallback implements com.cmcm.ad.g.a.contract.RewardAdCallback {
    /**
     * Set only by onCache; the timer reads it to decide whether to raise the timeout.
     */
    volatile boolean loaded = false;
    /**
     * Set when the deadline fires, even if loading already finished; after that onCache stops
     * forwarding, while onLoad and onError still forward.
     */
    volatile boolean timedOut = false;

    private volatile String placementId;
    private RewardAdCallback callback;
    private Disposable timer;

    /**
     * Captured once in the constructor, so later switch changes do not affect this instance;
     * onError logs regardless of it.
     */
    private volatile boolean logEnabled;

    TimeoutCallback(String placementId, RewardAdCallback callback) {
        this.placementId = placementId;
        this.callback = callback;

        // 指定广告位 5 秒后仍未缓存完成时按加载超时回调
        timer = Observable.just(placementId)
                .delay(5L, TimeUnit.SECONDS, Schedulers.computation())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) {
                        String id = (String) o;
                        // Any other placement id is filtered out, so its consumer never runs: no
                        // timeout error, and timedOut stays false.
                        return "3535153".equals(id) || "3535154".equals(id) || "3535155".equals(id);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Object>() {
                            @Override
                            public void accept(Object o) {
                                // Example: for "3535153" with no onCache within 5 seconds,
                                // timedOut becomes true, loaded is false, and the inner callback
                                // gets onError(8899, "load ad time out").
                                timedOut = true;
                                if (!loaded) {
                                    onError(8899, "load ad time out");
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable o) {
                                Throwable throwable = o;
                                // Stream errors are only logged and printed; the inner callback
                                // hears nothing about them.
                                AppLog.logToFile("AdDelegateManager", "err:" + throwable.getMessage());
                                throwable.printStackTrace();
                            }
                        }
                );
        logEnabled = ReportSwitches.isLogFileEnabled();
    }

    private void cancelTimer() {
        // The guard makes cancelling harmless when the timer already finished or was cancelled by
        // an earlier event.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }

    @Override
    public void onError(int error, String msg) {
        if (callback != null) {
            callback.onError(error, msg);
        }
        // An error before the deadline stops the timer, so the caller does not get a second, 8899
        // error later; onLoad leaves the timer running.
        cancelTimer();
        AppLog.logToFile("AdDelegateManager", "r onError: " + error + ",msg:" + msg + ", id:" + placementId);
    }

    @Override
    public void onLoad(RewardAdInfo rewardAdInfo) {
        if (callback != null) {
            callback.onLoad(rewardAdInfo);
        }
        if (logEnabled) {
            AppLog.logToFile("AdDelegateManager", "r onRewardAdLoad: " + placementId);
        }
    }

    @Override
    public void onCache(RewardAdInfo rewardAdInfo) {
        // Marked before the timedOut check, so a cache arriving after the deadline is still
        // recorded but not forwarded.
        loaded = true;
        if (!timedOut && callback != null) {
            callback.onCache(rewardAdInfo);
        }
        cancelTimer();
        if (logEnabled) {
            AppLog.logToFile("AdDelegateManager", "r onRewardAdCached: " + placementId);
        }
    }
}
