/*
 * Reward ad callback used when task "32" preloads an ad: error, load and cache events are all
 * ignored, so the preload reports nothing back to the page.
 */
package com.zenvovik.logic.widget;

import com.cmcm.ad.g.a.contract.RewardAdInfo;

final class EmptyRewardAdListener implements com.cmcm.ad.g.a.contract.RewardAdCallback {

    final TaskCenterPage page;

    EmptyRewardAdListener(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onLoad(RewardAdInfo rewardAdInfo) {

    }

    @Override
    public void onCache(RewardAdInfo rewardAdInfo) {
    }
    
}
