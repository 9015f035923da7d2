package com.cmcm.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.collect.AdCollection;
import com.cmcm.ad.engine.ad.AdItem;

public class RewardVideoLauncher {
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
     * adItem and rewardListener must be non-null. Status is set to 24 before any check, so even a
     * failed launch changes it.
     */
    public static void launch(AdItem adItem, Activity activity, RewardListener rewardListener) {
        adItem.setStatus(24);
        //判断当前广告资源，若错误直接返回。
        if (TextUtils.isEmpty(adItem.getAdvertiser())) {
            // With no advertiser, error 10002 is reported and no activity starts.
            rewardListener.onError(10002, "广告资源暂时未拉到，请稍后再试");
            return;
        }
        // The listener is set before start so the activity's callbacks reach it. A false start
        // reports 10012.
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
}
