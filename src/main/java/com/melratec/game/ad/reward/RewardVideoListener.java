/*
 * Reports the reward-ad lifecycle for two ad types. Type 6 sends GameResultReport step 1 on
 * construction and step 2 on load, and logs load success and errors to file. Type 5 sends
 * TreasureBoxReport 6, then 7 on load. Other types report nothing, and onCache does nothing.
 */
package com.melratec.game.ad.reward;

import com.cmcm.ad.g.a.contract.RewardAdCallback;
import com.cmcm.ad.g.a.contract.RewardAdInfo;
import com.melratec.game.cn.report.GameResultReport;
import com.melratec.game.cn.report.TreasureBoxReport;
import com.drarivik.log.AppLog;

public final class RewardVideoListener implements RewardAdCallback {
    private int adType;

    public RewardVideoListener(int n) {
        adType = n;
        if (n == 6) {
            GameResultReport.report(" ", (byte)1);
        } else if (n == 5) {
            TreasureBoxReport.report((byte)6);
        }
    }

    @Override
    public final void onLoad(RewardAdInfo rewardAdInfo) {
        if (adType == 6) {
            AppLog.logToFile("RewardVideoAdLoad", "--> load ok");
            GameResultReport.report(" ", (byte)2);
        } else if (adType == 5) {
            TreasureBoxReport.report((byte)7);
        }
    }

    @Override
    public final void onError(int n, String s) {
        if (adType == 6) {
            // The code is appended with no separator, so error 3 logs as "--> load error3".
            AppLog.logToFile("RewardVideoAdLoad", "--> load error" + n);
        }
    }

    @Override
    public final void onCache(RewardAdInfo rewardAdInfo) {
    }
}
