package com.cmcm.ad.g.a.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.n;
import com.bytedance.sdk.openadsdk.t;
import com.cmcm.ad.reward.AdConstants;
import com.cmcm.ad.g.a.contract.RewardAdListener;

/**
 * @ClassName: TtRewardAd
 */
public final class TtRewardAd extends RewardAdBase {

    /**
     * Must be non-null when onLoaded, setListener, show or getAdType is called; they use it
     * without checks.
     */
    private t ttAd;

    public TtRewardAd(String placementId, String sourceTag, int sourceType,
                      t ttAd) {
        super(placementId, sourceTag, sourceType);
        this.ttAd = ttAd;
    }

    @Override
    public void onLoaded() { // 设置空的下载监听
        // Every method here is empty, so nothing from this listener reaches the caller.
        ttAd.a(new n() {

            @Override
            public void a() {

            }

            @Override
            public void a(long l, long l1, String s, String s1) {

            }

            @Override
            public void b(long l, long l1, String s, String s1) {

            }

            @Override
            public void c(long l, long l1, String s, String s1) {

            }

            @Override
            public void a(long l, String s, String s1) {

            }

            @Override
            public void a(String s, String s1) {

            }
        });
    }

    @Override
    public void setListener(final RewardAdListener listener) { // 设置回调
        // Callbacks are forwarded by position: a to onShow, b to onClick, c to onClose, d to
        // onComplete. e becomes onError with fixed code 10008. The three-argument a passes the
        // reward result through unchanged.
        ttAd.a(new t.a_2() {

            @Override
            public void a() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void b() {
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void c() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void d() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void e() {
                if (listener != null) {
                    listener.onError(10008, "video file download failure");
                }
            }

            @Override
            public void a(boolean rewardVerify, int rewardAmount, String rewardName) {
                if (listener != null) {
                    listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                }
            }
        });
    }

    @Override
    public void show(Activity activity) {    // 展示激励视频广告
        ttAd.a(activity);
    }

    @Override
    public boolean isAvailable(boolean preloadOnly) {
        if (preloadOnly) {
            // Preload mode applies the one-hour window to both stamps. loadTime is the earlier
            // stamp, so it expires first. A cachedTime of 0 fails.
            return isValid() && (System.currentTimeMillis() - cachedTime)
                    < AdConstants.ONE_HOUR_MILLIS;
        }

        return isValid();
    }

    @Override
    public int getAdType() {
        int adType;
        int priority = ttAd.a();
        // The order runs the other way from CmcmRewardAd: 4 gives type 1, 3 gives 2 and 2 gives 3.
        // Priority 1 and any other value give 5.
        switch (priority) {
            case 4:
                adType = 1;
                break;
            case 3:
                adType = 2;
                break;
            case 2:
                adType = 3;
                break;
            default:
                adType = 5;
                break;
        }

        return adType;
    }

    @Override
    public int getWeight() {
        return 8009;
    }

    @Override
    public String getSdkName() {
        return "com.tt.ad";
    }

    @Override
    public byte getChannelCode() {
        return 3;
    }

    private boolean isValid() {
        // The window counts from construction (loadTime), not from caching.
        return ttAd != null
                && System.currentTimeMillis() - loadTime < AdConstants.ONE_HOUR_MILLIS;
    }

}
