/*
 * Turns one error record into a load_ad_res event: posId becomes posid, actCode becomes ret_code,
 * and adType becomes url.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.report2.ErrorReporter;

public final class AdInfoReporter implements ErrorReporter {
    @Override
    public final void recordError(String posId, int actCode, String adType) {
        new AdResLoadBuilder()
                .finish()
                .setPosId(posId)
                .setRetCode(actCode)
                .setUrl(adType)
                .send();
    }
}
