package com.cmcm.ad.reward.load;

/**
 * Delivers one error code and message to a task's listener, and is posted to the task's handler so
 * the callback runs on that handler's thread.
 */
final class ErrorNotifier implements Runnable {
    final int code;
    final String message;
    final RewardVideoTask task;

    ErrorNotifier(RewardVideoTask rewardVideoTask, int code, String message) {
        this.task = rewardVideoTask;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        this.task.listener.onError(this.code, this.message);
    }
}
