/*
 * Loads a rewarded video for one slot id through the imported openadsdk API and wraps the result
 * for the shared reward callback. The SDK manager and native loader are created on the first
 * doLoad and reused afterwards. Each load builds an ad slot from the slot id and the requested
 * orientation. The SDK's error, load and cache events are then relayed to the caller's callback,
 * with a loaded ad wrapped in TtRewardAd together with the source key, slot id and orientation.
 */
package com.cmcm.ad.g.a.loader;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.ad.AdSdkProvider;
import com.cmcm.ad.g.a.reward.TtRewardAd;
import com.cmcm.ad.g.a.contract.RewardAdCallback;

public final class TtRewardLoader extends AbstractAdChannel {
    private Context context;
    String slotId;
    String sourceKey;
    /**
     * Marks that sdkManager and loader exist, so later loads skip creating them.
     */
    private volatile boolean initialized;
    private TTAdNative loader;
    private TTAdManager sdkManager;

    public TtRewardLoader(Context context, String sourceKey, String slotId) {
        this.context = context;
        this.sourceKey = sourceKey;
        this.slotId = slotId;
    }

    @Override
    public final byte getType() {
        // Channel type code 3, which RewardVideoTask passes to the load reporter with every
        // recorded event.
        return 3;
    }

    @Override
    protected final void doLoad(int orientation, final RewardAdCallback callback) {
        // SDK orientation value: it stays 1 unless the caller passes 2, so an orientation of 0 or
        // 1 loads as 1.
        int type = 1;
        if (!this.initialized) {
            this.sdkManager = AdSdkProvider.getAdSdkConfig();
            this.loader = this.sdkManager.createAdNative(this.context);
            this.initialized = true;
        }
        // This check runs after the lazy setup, so the SDK loader is created even when the id is
        // missing.
        if (TextUtils.isEmpty(this.slotId)) {
            callback.onError(10009, "parameter id is empty in tian ma config");
            return;
        }
        if (orientation == 2) {
            type = 2;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(type)
                .build();
        // Final copy so the anonymous listener can hand the orientation to TtRewardAd.
        final int adType = type;
        this.loader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public final void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public final void onRewardVideoAdLoad(TTRewardVideoAd t) {
                if (callback != null) {
                    TtRewardAd rewardAd = new TtRewardAd(TtRewardLoader.this.sourceKey, TtRewardLoader.this.slotId, adType, t);
                    callback.onLoad(rewardAd);
                }
            }

            @Override
            public final void onRewardVideoCached() {
                if (callback != null) {
                    // The cache event carries no ad object, so onCache receives null here.
                    callback.onCache(null);
                }
            }
        });
    }
}
