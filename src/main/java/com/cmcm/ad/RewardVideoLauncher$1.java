package com.cmcm.ad;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.Counter;

import java.util.List;

public final class RewardVideoLauncher$1 extends AdLoadCallback {
    final RewardVideoLauncher launcher;
    final RewardVideoLauncher.VideoListener videoListener;

    public RewardVideoLauncher$1(final RewardVideoLauncher rewardVideoLauncher, final RewardVideoLauncher.VideoListener videoListener) {
        this.launcher = rewardVideoLauncher;
        this.videoListener = videoListener;
    }

    @Override
    public final void onUpdate(List<AdItem> list) {
        super.onUpdate(list);
        // A null or empty list is ignored; only the first item is forwarded.
        if(list == null || list.isEmpty()) {
            return;
        }
        this.videoListener.onLoad(list.get(0));
    }

    @Override
    public final void onSuccess(List<AdItem> list) {
        // list must be non-null here, unlike onUpdate. onCache carries no item.
        if (list.isEmpty()) {
            return;
        }
        list.get(0);
        this.videoListener.onCache();
    }

    @Override
    public final void onError(Counter failure) {
        // A null failure gives no callback. Otherwise its count is passed as the error code.
        if (failure != null) {
            int count = failure.getCount();
            this.videoListener.onError(count, null);
        }
    }
}
