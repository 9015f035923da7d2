/*
 * Sends one full_screen_load event per call, with video_ad_type fixed at 2 and, when given, the
 * rewarded ad's type and source tag.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.report2.LoadReporter;
import com.cmcm.ad.g.a.contract.RewardAdInfo;

public final class FullScreenLoadReporter implements LoadReporter {
    @Override
    public final void recordLoadFailure(String posId, byte loadCount, int detailErrorCode, RewardAdInfo rewarded) {
        // A failure is recorded as a load whose ad_source is 5.
        recordLoad(posId, loadCount, (byte) 5, detailErrorCode, rewarded);
    }

    @Override
    public final void recordLoad(String posId, byte loadCount, byte adId, int detailErrorCode, RewardAdInfo rewared) {
        FullScreenLoadBuilder builder = new FullScreenLoadBuilder();
        builder.setPosId(posId)
                .setAction(loadCount)
                .setErrCode(detailErrorCode);

        builder.setVideoAdType((byte) 2);
        builder.setAdSource(adId);

        // A null rewarded ad keeps the default ad_type 0 and fbpos "". A null source tag alone
        // leaves fbpos unchanged.
        if (rewared != null) {
            builder.setAdType((byte) rewared.getAdType());
            builder.setFbPos(rewared.getSourceTag());
        }

        builder.send();
    }
}
