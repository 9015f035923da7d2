/*
 * Turns a show or show-failure record into one _adsdk_view event. reportShow derives ad_source,
 * ad_repeat_show and ad_displayed from the AdItem and takes funcid from the config provider. When
 * loadCount is 2 it returns without sending. After sending, it marks data-model items through
 * markClickReported.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.report2.ShowReporter;

public final class AdViewReporter implements ShowReporter {
    @Override
    public final void recordShow(String posId, int adType, int adId, int loadCount, AdItem adInfo, int showStatus) {
        reportShow(posId, adType, adId, loadCount, adInfo, showStatus);
    }

    @Override
    public final void recordShowFailure(String posId, int adId, int loadCount, AdItem adInfo) {
        // A failure is reported as a show with adType 0 and showStatus 0.
        reportShow(posId, 0, adId, loadCount, adInfo, 0);
    }

    private static void reportShow(String posId, int adType,
                                   int adId, int loadCount, AdItem adInfo, int showStatus) {

        int adSource = 0;

        int adRepeatShow = 0;

        int adDisplayed = 0;

        if (adInfo != null) {

            AdItem item = adInfo;

            int infoType = item.getSourceType();
            // Maps source type to ad_source: 1 or 2 give 1, 3 gives 2, 4 gives 3, 5 gives 4, and 6
            // gives 5. Any other value, or a null item, leaves 0.
            switch (infoType) {
                case 1:
                case 2:
                    adSource = 1;
                    break;

                case 3:
                    adSource = 2;
                    break;

                case 4:
                    adSource = 3;
                    break;

                case 5:
                    adSource = 4;
                    break;

                case 6:

                    adSource = 5;
                    break;
            }

            // Only the data-model AdItem subclass is graded: 2 when hasReported(true) is true,
            // otherwise 1, and other items get 0. ad_displayed below grades isClicked the same
            // way.
            adRepeatShow = ((item != null && item instanceof com.cmcm.ad.data.b.model.AdItem)
                    ? (((com.cmcm.ad.data.b.model.AdItem) item).hasReported(true) ? 2 : 1)
            :

                    0);

            adDisplayed = (item != null && item instanceof com.cmcm.ad.data.b.model.AdItem)
                    ? (((com.cmcm.ad.data.b.model.AdItem)
                            item).isClicked()
                    ? 2

                    : 1)
                    : 0;
        }
        String funcId = com.cmcm.ad.config.AdConfigManager.getInstance().getProvider().rewriteClick(posId);

        // loadCount 2 returns before sending, so no event goes out and the item is not marked.
        if (loadCount == 2) {
            return;
        }

        // The click count is written to res_type, while showStatus, cast to byte, is written to
        // ad_click.
        int adClick = adInfo == null ? 0 : adInfo.getClicks();

        new AdViewBuilder()
                .setPosId(posId)
                .setAdType(adType)
                .setAdDetail(adId)
                .setAction(loadCount)
                .setAdSource(adSource)
                .setAdRepeatShow(adRepeatShow)
                .setAdDisplayed(adDisplayed)
                .setFuncId(funcId)
                .setResType(adClick)
                .setAdClick((byte) showStatus)
                .send();

        if (adInfo != null && adInfo instanceof com.cmcm.ad.data.b.model.AdItem) {
            ((com.cmcm.ad.data.b.model.AdItem) adInfo).markClickReported();
        }
    }

}
