package com.syrevan.com.zenvovik.logic.ad;

import app.sdk.infoc.base.BaseReport;

import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;

/**
 * Reports the loads of one ad placement: action 1 when a load starts, 2 when it fails.
 */
public class AdGameReporter extends AdLoadListener {

    private final String placementId;

    public AdGameReporter(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onStart() {
        new LoadReport(placementId, (byte) 1).report();
    }

    @Override
    public void onFailure(Counter counter) {
        new LoadReport(placementId, (byte) 2).report();
    }

    private static final class LoadReport extends BaseReport {
        private final String placementId;
        private final byte action;

        LoadReport(String placementId, byte action) {
            this.placementId = placementId;
            this.action = action;
        }

        @Override
        public String getTableName() {
            return "qugame_game_ad_load";
        }

        @Override
        public String toString() {
            return "posid=" + placementId + "&action=" + action
                    + "&uptime=" + System.currentTimeMillis() / 1000;
        }
    }
}
