/*
 * Listener for a reward video shown from TaskCenterPage.showRewardVideo. It sends a
 * WatchVideoReport with code 5 on show, 6 on click and 7 on completion, and ignores errors and
 * close.
 */
package com.zenvovik.logic.widget;

import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.cn.report.WatchVideoReport;

final class RewardAdCallback extends RewardAdListener {

    final TaskCenterPage page;

    RewardAdCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onShow() {
        WatchVideoReport report = new WatchVideoReport((byte) 5);
        report.report(true);
        if (AdEventReporter.getInstance() != null) {
            // Registers only when an AdEventReporter instance exists; the registration passes a
            // no-op callback, so its result never reaches the page.
            AdEventReporter.getInstance().registerSettings("YOUR_AD_POSID_4", new EmptyAdCallback(page));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    @Override
    public void onComplete() {
        WatchVideoReport report = new WatchVideoReport((byte) 7);
        report.report(true);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onClick() {
        WatchVideoReport watchVideoReport = new WatchVideoReport((byte) 6);
        watchVideoReport.report(true);
    }

}
