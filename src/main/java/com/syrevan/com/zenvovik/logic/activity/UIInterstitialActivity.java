/*
 * Starts an interstitial ad request through the shared BackgroundRunner, then opens this activity
 * in a new task without animation. The request is stored in the runner's pendingAd before the
 * activity starts.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.content.Intent;

import com.syrevan.com.zenvovik.ad.BackgroundRunner;
import com.syrevan.com.zenvovik.ad.BackgroundRunner.InterstitialLoadCallback;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.AppEnv;

public class UIInterstitialActivity extends InterstitialActivity {
    public static void launchInterstitial(int from, String... placementIds) {
        BackgroundRunner backgroundRunner = BackgroundRunner.getInstance();
        // Cleared first, so if createAd throws, no earlier request is left in place.
        backgroundRunner.pendingAd = null;
        // The ad is created for the first placement id, or for the source when none is given.
        String placementId = placementIds.length > 0 ? placementIds[0] : String.valueOf(from);
        // The callback gets the runner and the whole id array, which may be empty.
        backgroundRunner.pendingAd = AdSdkCore.getInstance().createAd(placementId, new InterstitialLoadCallback(backgroundRunner, placementIds), false);
        Intent intent = new Intent();
        intent.setClass(AppEnv.getContext(), UIInterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("from", from);
        intent.putExtra("is_jump", false);
        intent.putExtra("delay_time", 0L);
        intent.putExtra("sense", 1);
        AppEnv.getContext().startActivity(intent);
    }
}
