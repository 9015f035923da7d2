/*
 * Loads a reward ad for one placement from the SDK's own data manager and adapts the result to
 * RewardAdCallback. doLoad runs on the pool thread given by AbstractAdChannel, installs a listener
 * on the RewardVideoLauncher singleton, then asks AdSdkCore's data manager for an item. An item
 * returned at once is reported as loaded and then, only if it has a video path, as cached;
 * otherwise an error follows the load.
 */
package com.cmcm.ad.g.a.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.RewardVideoLauncher;
import com.cmcm.ad.common.util.LogUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.reward.CmcmRewardAd;

/**
 *
 * @ClassName: CmcmRewardChannel
 */
public final class CmcmRewardChannel extends AbstractAdChannel {

    private Context context;
    String placement;
    String adId;

    public CmcmRewardChannel(Context context, String placement, String adId) {
        this.context = context;
        this.placement = placement;
        this.adId = adId;
    }

    @Override
    public byte getType() {
        // Channel code 4, the same value CmcmRewardAd.getChannelCode returns.
        return 4;
    }

    @Override
    protected void doLoad(final int sltRewardPriority, final RewardAdCallback callback) {
        RewardVideoLauncher launcher = RewardVideoLauncher.getInstance();
        String placementId = this.placement;
        RewardVideoLauncher.VideoListener videoListener =
                new RewardVideoLauncher.VideoListener() {

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }

                    @Override
                    public void onLoad(AdItem response) {
                        if (callback != null) {
                            final CmcmRewardAd cmcmAd = new CmcmRewardAd(placement, adId,
                                    sltRewardPriority, response);
                            callback.onLoad(cmcmAd);
                        }
                    }

                    @Override
                    public void onCache() {
                        if (callback != null) {
                            callback.onCache(null);
                        }
                    }
                };
        // Assigning the field replaces whatever listener an earlier doLoad left on the launcher.
        launcher.videoListener = videoListener;
        // With an empty placement no request is made and no callback fires at all.
        if (!TextUtils.isEmpty(placementId)) {
            Bundle bundle = new Bundle();
            bundle.putString("vext", "3000");
            bundle.putBoolean("notJuhe", true);
            bundle.putInt("requestAdCnt", 1);
            AdSdkCore core = AdSdkCore.getInstance();
            RewardVideoLauncher.VideoLoadCallback fetchListener = new RewardVideoLauncher.VideoLoadCallback(launcher, videoListener);
            LogUtil.i("AdSDK", placementId + ": AdSDK [fetchAd] has bundle arg");
            // A non-null return is handled synchronously below; null ends in error 20001.
            AdItem item = core.dataManager.loadAd(placementId, fetchListener, true, bundle);
            if (item != null) {
                // onLoad comes before onCache or error 10002 for a returned item, so the
                // aggregator has stored the ad before it learns the cache state.
                videoListener.onLoad(item);
                // 视频素材已就绪才算缓存完成
                if (!TextUtils.isEmpty(item.getVideoPath())) {
                    // The ad passed on is null; AggregatorLoadCallback falls back to the ad stored
                    // by the onLoad just above.
                    videoListener.onCache();
                    return;
                }
                // A loaded item without a video path still fires onError after onLoad, so the
                // aggregator's reset clears the ad it just stored.
                videoListener.onError(10002, "广告资源暂时未拉到，请稍后再试");
                return;
            }
            videoListener.onError(20001, "没有广告数据");
        }
    }

}
