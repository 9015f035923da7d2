/*
 * Posts a task's timeout runnable to the task's handler with the configured delay; RewardVideoTask
 * starts it on a new thread at the beginning of each request.
 */
package com.cmcm.ad.reward.load;

final class TimeoutScheduler implements Runnable {
    final RewardVideoTask task;

    TimeoutScheduler(RewardVideoTask rewardVideoTask) {
        this.task = rewardVideoTask;
    }

    @Override
    public final void run() {
        this.task.handler.postDelayed(this.task.timeoutTask, RewardVideoTask.timeoutMillis);
    }
}
