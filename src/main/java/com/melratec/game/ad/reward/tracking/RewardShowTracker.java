/*
 * Adapts rewarded ad display events into game lifecycle calls and reports. A show pauses the game
 * listener, a close resumes it, and completion calls onStart. Show, click and completion are each
 * reported with the placement and CounterProvider.value. RewardVideoLoader.showAd sets both public
 * fields before the ad is shown, and destroy clears them.
 */
package com.melratec.game.ad.reward.tracking;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.cmcm.ad.g.a.contract.RewardAdListener;
import com.melratec.game.cn.report.GameListAdReport;
import com.melratec.game.main.bridge.CounterProvider;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.jsapi.GameLifecycleListener;

public final class RewardShowTracker extends RewardAdListener {

    /**
     * May be null after destroy; every callback checks it before use.
     */
    public GameLifecycleListener listener;
    public String placement;

    @Override
    public void onShow() {
        if (listener != null) {
            listener.onPause();
        }
        TreasureManager treasure = TreasureManager.getInstance();
        // Shows are counted toward the treasure goal only while withdrawing is enabled; other shows
        // are never counted.
        if (CashCenter.getInstance().isWithdrawEnabled()) {
            treasure.rewardAdCount++;
            // The log prints reward and native counts summed against adNeed. For example, 2 reward
            // plus 1 native with adNeed 5 logs "3/5".
            AppLog.logToFile("_gift_Treas", "add show reward:" + (treasure.rewardAdCount + treasure.nativeAdCount) + "/" + treasure.adNeed);
        }
        GameListAdReport.report((byte) 7, placement, String.valueOf(CounterProvider.value));
    }

    @Override
    public void onClick() {
        GameListAdReport.report((byte) 9, placement, String.valueOf(CounterProvider.value));
    }

    @Override
    public void onClose() {
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * Completion is reported to the listener as onStart, separate from the close that triggers
     * onResume.
     */
    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onStart();
        }
        GameListAdReport.report((byte) 8, placement, String.valueOf(CounterProvider.value));
    }

    /**
     * Only logged. The listener is not told, so the game waits for a close event.
     */
    @Override
    public void onError(int code, String msg) {
        AppLog.logToFile("ADLogger", "show error:" + code + ", msg:" + msg);
    }
}
