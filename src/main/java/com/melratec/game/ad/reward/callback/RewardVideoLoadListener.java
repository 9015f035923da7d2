/*
 * Reports rewarded-video load progress: constructing the listener sends one event and a successful
 * load sends another, routed to GameResultEvent for type 6 and to TreasureBoxDisplayEvent for type
 * 5. Any other type reports nothing.
 */
package com.melratec.game.ad.reward.callback;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.ad.data.dataProvider.adlogic.report.GameResultEvent;
import com.cmcm.ad.data.dataProvider.adlogic.report.TreasureBoxDisplayEvent;

public final class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
    // type
    // 5 遇记宝箱广告
    // 6 游戏页激励广告
    private int adType;

    /**
     * The first event is sent here at construction, before the SDK returns any load result.
     */
    public RewardVideoLoadListener(int type) {
        adType = type;
        if (adType == 6){
            GameResultEvent.send(" ", (byte) 1);
        }else if(adType == 5){
            TreasureBoxDisplayEvent.send((byte) 6);
        }
    }

    @Override
    public final void onError(int code, String message) {

    }

    @Override
    public final void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        if (adType == 6){
            GameResultEvent.send(" ", (byte) 2);
        }else if(adType == 5){
            TreasureBoxDisplayEvent.send((byte) 7);
        }
    }

    @Override
    public final void onRewardVideoCached() {
    }
}
