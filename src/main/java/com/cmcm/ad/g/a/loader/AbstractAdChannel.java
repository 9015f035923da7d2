/*
 * Runs every channel load as a task on the fixed pool from ThreadPools, so doLoad and the
 * callbacks it fires run off the caller's thread. The preloadOnly argument is accepted but not
 * passed on to doLoad.
 */
package com.cmcm.ad.g.a.loader;

import com.cmcm.ad.task.ThreadPools;
import com.cmcm.ad.g.a.contract.AdChannel;
import com.cmcm.ad.g.a.contract.RewardAdCallback;

/**
 *
 * @ClassName: AbstractAdChannel
 */
public abstract class AbstractAdChannel implements AdChannel {

    @Override
    public final void loadAd(final boolean preloadOnly, final int sltRewardPriority,
                             final RewardAdCallback callback) {
        ThreadPools.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                doLoad(sltRewardPriority, callback);
            }
        });

    }

    protected abstract void doLoad(final int sltRewardPriority, RewardAdCallback listener);
}
