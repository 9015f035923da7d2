/*
 * Opens the reward video activity for an ad that has an advertiser and reports problems through
 * the caller's RewardListener; VideoLoadCallback adapts AdLoadCallback results to the simpler
 * VideoListener.
 */
package com.cmcm.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.collect.AdCollection;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.Counter;

import java.util.List;

public class RewardVideoLauncher {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile RewardVideoLauncher instance;

    private AdCollection<String, AdItem> adCache = new AdCollection<>();

    public VideoListener videoListener;

    public static RewardVideoLauncher getInstance() {
        if (instance == null) {
            synchronized (RewardVideoLauncher.class) {
                if (instance == null) {
                    instance = new RewardVideoLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * adItem and rewardListener must be non-null. The ad type is set to 24 before any check, so it
     * changes even when launch fails. The listener is stored before start() so onCreate can reach
     * it. An empty advertiser yields 10002 with a message saying the ad is not fetched yet and to
     * try later; a null activity yields 10012.
     */
    public static void launch(AdItem adItem, Activity activity, RewardListener rewardListener) {
        adItem.setAdType(24);
        //判断当前广告资源，若错误直接返回。
        if (TextUtils.isEmpty(adItem.getAdvertiser())) {
            rewardListener.onError(10002, "广告资源暂时未拉到，请稍后再试");
            return;
        }
        PicksRewardVideoActivity.setRewardListener(rewardListener);
        if (!PicksRewardVideoActivity.start(activity, adItem)) {
            rewardListener.onError(10012, "context is null, Reward Video Activity can't open");
        }
    }

    public interface RewardListener {
        void onShow();

        void onClose();

        void onComplete();

        void onClick();

        void onError(final int i, String errMsg);
    }

    public interface VideoListener {
        void onLoad(AdItem adItem);

        void onCache();

        void onError(final int i, String errMsg);
    }

    public static final class VideoLoadCallback extends AdLoadCallback {
        final RewardVideoLauncher launcher;
        final RewardVideoLauncher.VideoListener videoListener;

        public VideoLoadCallback(final RewardVideoLauncher launcher, final RewardVideoLauncher.VideoListener videoListener) {
            this.launcher = launcher;
            this.videoListener = videoListener;
        }

        /**
         * Forwards only the first item; a null or empty list is ignored.
         */
        @Override
        public final void onUpdate(List<AdItem> list) {
            super.onUpdate(list);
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
            if (failure != null) {
                int count = failure.getCount();
                this.videoListener.onError(count, null);
            }
        }
    }
}
