/*
 * Runs the channel waterfall for one reward video request, trying the loader's channels in list
 * order. For each channel it cancels the previous task and builds a RewardVideoTask, flagged as
 * last for the final channel. It stores that task as the loader's current task and blocks until
 * the task finishes on the cached thread pool. A true result ends the loop; a false result or an
 * exception moves on to the next channel.
 */
package com.cmcm.ad.reward.load;

import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.task.ThreadPools;
import com.cmcm.ad.g.a.contract.AdChannel;
import com.cmcm.ad.g.a.contract.RewardAdCallback;

public final class AdLoadTask implements Runnable {
    final boolean cacheable;
    final RewardAdCallback listener;
    final RewardVideoLoader loader;
    final int orientation;

    public AdLoadTask(RewardVideoLoader loader, boolean cacheable, int orientation, RewardAdCallback rewardAdCallback) {
        this.loader = loader;
        this.cacheable = cacheable;
        this.orientation = orientation;
        this.listener = rewardAdCallback;
    }

    @Override
    public final void run() {
        // The size is read once. An empty list runs no task, so the listener gets no callback.
        int size = this.loader.ads.size();
        // Tries each channel in turn until one reports success.
        for (int i = 0; i < size; i++) {
            AdChannel adChannel = this.loader.ads.get(i);
            try {
                LogUtil.e("RewardVideoAd", this.loader.slotId + ": use " + adChannel.getClass().getSimpleName() + " load reward video ad ");
                // Flags the previous channel's task as cancelled, so a cache event it posts later
                // is dropped.
                this.loader.cancel();
                RewardVideoLoader rewardVideoLoader = this.loader;
                // With three channels, only i = 2 is last. A last task returns true, and only it
                // forwards channel errors and timeouts to the listener.
                boolean isLast = i == size + -1;
                RewardVideoTask rewardVideoTask = new RewardVideoTask(isLast, adChannel, this.loader.slotId, this.cacheable, this.orientation, this.listener, this.loader.handler);
                rewardVideoLoader.currentTask = rewardVideoTask;
                // get() blocks this thread until requestAd returns, so channels are tried one
                // after another, never at the same time.
                if (((Boolean) ThreadPools.getCachedThreadPool().submit(this.loader.currentTask).get()).booleanValue()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("RewardVideoAd", this.loader.slotId + ":" + adChannel.getClass().getSimpleName() + " request reward video ad occur exception, message is " + e.toString());
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.e("RewardVideoAd", this.loader.slotId + ": " + "RewardVideoAdThreadPoolHelper [loadRewardVideoAd] finish");
    }
}
