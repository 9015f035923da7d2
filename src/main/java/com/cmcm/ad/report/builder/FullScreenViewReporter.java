/*
 * Sends one full_screen_view event per call, with video_ad_type fixed at 2. When a rewarded ad is
 * given, its channel code, ad type and source tag fill ad_source, ad_type and fbpos.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.report2.RewardReporter;
import com.cmcm.ad.g.a.contract.RewardAdInfo;

public final class FullScreenViewReporter implements RewardReporter {
    @Override
    public final void recordReward(String posId, byte loadCount, int detailErrorCode, RewardAdInfo rewarded) {
        FullScreenViewBuilder builder = new FullScreenViewBuilder();
        builder.setPosId(posId).setAction(loadCount).setErrCode(detailErrorCode);

        builder.setVideoAdType((byte) 2);

        if (null != rewarded) {
            // loadCount 3 sets ad_click and loadCount 2 sets ad_show, each 2 if isShown() and 1
            // otherwise. Other counts leave both at 0.
            if (loadCount == 3) {
                byte clickType = rewarded.isShown() ? (byte) 2 : (byte) 1;
                builder.setAdClick(clickType);
            }

            if (loadCount == 2) {
                builder.setAdShow(rewarded.isShown() ? (byte) 2 : (byte) 1);
            }

            builder.setAdSource(rewarded.getChannelCode());
            builder.setAdType((byte) rewarded.getAdType());
            builder.setFbPos(rewarded.getSourceTag());
        }

        builder.send();
    }
}
