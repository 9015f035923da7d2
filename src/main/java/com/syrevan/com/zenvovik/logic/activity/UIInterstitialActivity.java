package com.syrevan.com.zenvovik.logic.activity;

import android.content.Intent;

import com.syrevan.com.zenvovik.ad.AdError;
import com.syrevan.com.zenvovik.ad.BackgroundRunner;
import com.syrevan.com.zenvovik.ad.BackgroundRunner$1;
import com.cmcm.ad.AdSdk;
import com.cmcm.ad.common.util.AppEnv;

public class UIInterstitialActivity extends InterstitialActivity {
    public static void launchInterstitial(int from, String... placementIds) {
        BackgroundRunner backgroundRunner = BackgroundRunner.getInstance();
        backgroundRunner.pendingAd = null;
        backgroundRunner.pendingAd = AdSdk.getInstance().loadAd(AdError.forPlacement(from, placementIds), new BackgroundRunner$1(backgroundRunner, placementIds));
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
