/*
 * Shared base for reward ads: holds placement, source tag and source type, plus the shown,
 * clicked, loadTime and cachedTime state that the aggregator callbacks and subclass availability
 * checks read. Subclasses supply show, setListener, onLoaded and the remaining RewardAdInfo
 * methods.
 */
package com.cmcm.ad.g.a.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.cmcm.ad.g.a.contract.RewardAdListener;

/**
 *
 * @ClassName: RewardAdBase
 */
public abstract class RewardAdBase implements RewardAdInfo {

    public long cachedTime; // 被获取的时间：专指缓存时间
    public boolean shown; // 是否曾经展示
    public boolean clicked; // 是否点击成功过
    private String placementId;
    private String sourceTag;

    /**
     * 首选媒体配置，只取 1 或 2
     */
    private int sourceType;

    long loadTime; // 数据被获取的时间：专指狭义加载时间的接收回调时间

    public RewardAdBase(String placement, String sdkTag, int sltRewardPriority) {
        placementId = placement;
        sourceType = sltRewardPriority;
        sourceTag = sdkTag;

        // Set at construction, which the channels do when a load result arrives; subclasses
        // measure expiry from it.
        loadTime = System.currentTimeMillis();
        // Any other value, e.g. 0 or 3, becomes 1.
        if (sourceType != 1
                && sourceType != 2) {
            sourceType = 1;// 兜底值
        }
    }

    @Override
    public final String getPlacementId() {
        // Null is replaced and the replacement stored, so callers never receive null.
        if (TextUtils.isEmpty(placementId))
            placementId = "";
        return placementId;
    }

    @Override
    public final String getSourceTag() {
        if (TextUtils.isEmpty(sourceTag))
            sourceTag = "";
        return sourceTag;
    }

    @Override
    public final int getSourceType() {
        return sourceType;
    }

    @Override
    public final boolean isShown() {
        return shown;
    }

    @Override
    public final boolean isClicked() {
        return clicked;
    }

    public abstract void onLoaded();

    public abstract void setListener(RewardAdListener listener);

    public abstract void show(Activity activity);
}
