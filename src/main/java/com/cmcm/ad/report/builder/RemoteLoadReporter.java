/*
 * Maps one record onto a remote-load event: adId goes to platform_id, actCode to platform,
 * loadTime to cost_time and httpCode to ret_code. db_time and http_time are sent as 0.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.report2.ClickReporter;

public final class RemoteLoadReporter implements ClickReporter {
    @Override
    public final void recordClick(String posId, String adId, byte actCode, int loadTime, int httpCode, int detailErrorCode) {
        new RemoteLoadBuilder()
                .setPosId(posId)
                .setPlatformId(adId)
                .setPlatform(actCode)
                .setCostTime(loadTime)
                .setDbTime(0)
                .setHttpTime(0)
                .setRetCode(httpCode)
                .setDetailErrCode(detailErrorCode)
                .finish()
                .send();
    }
}
