/*
 * Adapts a RewardVideoAdHolder built from the adId to RewardAdCallback. Unlike subclasses of
 * AbstractAdChannel, loadAd runs on the caller's thread and ignores preloadOnly. The holder is
 * built on the first call and then reused; each call sets its stage to loading, installs a fresh
 * listener that wraps results into GdtRewardAd objects, and starts the SDK load.
 */
package com.cmcm.ad.g.a.loader;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.g.a.contract.AdChannel;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.reward.GdtRewardAd;
import com.cmcm.ad.g.a.reward.RewardVideoAdHolder;

/**
 *
 * @ClassName: TianMaRewardChannel
 */
public final class TianMaRewardChannel implements AdChannel {

    private Context context;
    String placement;
    String adId;
    RewardVideoAdHolder rewardLoader;
    private volatile boolean initialized;

    public TianMaRewardChannel(Context context, String placement, String adId) {
        this.context = context;
        this.placement = placement;
        this.adId = adId;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public void loadAd(final boolean preloadOnly, final int sltRewardPriority,
                       final RewardAdCallback callback) {

        // An empty adId fails at once with 10009, before any holder is built.
        if (TextUtils.isEmpty(adId)) {
            callback.onError(10009, "parameter id is empty in tian ma config");
            return;
        }
        // Built once per channel; later loads reuse it, so its RewardVideoAD and listeners are
        // shared by every ad this channel produces.
        if (!initialized) {
            rewardLoader = new RewardVideoAdHolder(context, adId);
            initialized = true;
        }
        RewardVideoAdHolder holder = rewardLoader;
        RewardVideoAdHolder.LoadListener loadListener = new RewardVideoAdHolder.LoadListener() {

            @Override
            public void onLoad() {
                if (callback != null) {
                    // Each onLoad makes a new GdtRewardAd around the shared holder, and its
                    // loadTime starts at this moment.
                    final GdtRewardAd ad = new GdtRewardAd(placement, adId, sltRewardPriority,
                            rewardLoader);
                    callback.onLoad(ad);
                }
            }

            @Override
            public void onCache() {
                if (callback != null) {
                    callback.onCache(null);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }
        };
        // Stage 0 routes holder errors to loadListener, undoing the 1 a previous show left behind.
        holder.stage = 0;
        holder.loadListener = loadListener;
        if (holder.rewardVideoAd != null) {
            holder.rewardVideoAd.loadAD();
            return;
        }
        // A null rewardVideoAd means the adId did not split into exactly two parts at '_', so the
        // load fails with -1.
        holder.loadListener.onError(-1, "parameterId格式错误");
    }

}
