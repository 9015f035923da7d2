/*
 * Sends one load_tracer event per call through LoadTracerBuilder. It calls finish() first to
 * refresh network_ad, and then the setters overwrite the constructor defaults.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.report2.ImpressionReporter;

public final class AdLoadReporter implements ImpressionReporter {
    @Override
    public final void recordImpressionDetail(String posId, byte src, int statusCode, int detailErrorCode, int loadCount) {
        new LoadTracerBuilder()
                .finish()
                .setPosId(posId)
                .setSource(src)
                .setStatusCode(statusCode)
                .setDetailErrCode(detailErrorCode)
                .setLoadedCount(loadCount)
                .send();
    }

    /**
     * Puts loadCount into status_code and sends 0 for both detail_err_code and loaded_count.
     */
    @Override
    public final void recordImpression(String posId, byte src, int loadCount) {
        new LoadTracerBuilder()
                .finish()
                .setPosId(posId)
                .setSource(src)
                .setStatusCode(loadCount)
                .setDetailErrCode(0)
                .setLoadedCount(0)
                .send();
    }
}
