/*
 * Holds process-wide state for ads installed through the market app: a lazily created singleton
 * holding the pending ads keyed by package name, the receiver for install results, and the top
 * activity used to start intents. MiuiShopBroadcast reads and clears this state as results arrive,
 * and reportInstallResult turns result codes for listed placements into AdRequestManager calls.
 */
package com.cmcm.ad.ui.util.miui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.PackageUtil;
import com.cmcm.ad.engine.ad.state.AdSettings;

import java.util.HashMap;
import java.util.Map;

public final class MiuiShopManager {
    /**
     * Package-private so that MiuiShopBroadcast can reset it to null once no installs are pending.
     */
    static MiuiShopManager instance = null;
    public boolean enabled = true;
    public BroadcastReceiver receiver;
    /**
     * Keyed by package name; an entry stays until a result code 4 or -2 arrives for that package.
     */
    public Map<String, AdSettings> pendingAds = new HashMap<String, AdSettings>();
    public Activity topActivity;

    private MiuiShopManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the reset in
     * MiuiShopBroadcast happens outside this lock.
     */
    public static synchronized MiuiShopManager getInstance() {
        if (instance == null) {
            instance = new MiuiShopManager();
        }
        return instance;
    }

    public static boolean isReady() {
        AdSdkCore.getInstance().getAppInfo();
        boolean ready = true;
        return ready;
    }

    static void openMarketPage(String packageName) {
        Context context = AdSdkCore.getInstance().getAppInfo().getContext();
        // Launches the named package's own entry activity; a package without a launch intent is
        // ignored.
        Intent intent = PackageUtil.getLaunchIntent(context, packageName);
        if (intent != null) {
            // NEW_TASK is added while existing flags are kept, because the start comes from the
            // application context.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AdSdkCore.getInstance().getAppInfo().getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportInstallResult(int resultCode, String packageName) {
        // Only packages still pending whose settings key appears in the placement list get past
        // these checks; others return before any marking.
        AdSettings adPage = getInstance().pendingAds.get(packageName);
        if (adPage == null) {
            return;
        }
        if (!MiuiShopIntents.getPlacementIds().contains(adPage.getKey())) {
            return;
        }
        // The flag is set on the shared settings object first, so it is present when those
        // settings are passed to invoke.
        adPage.putValue("is_miui_shop_card", true);

        // Result code 2 maps to invoke action 1 and code 4 to action 2; any other code only sets
        // the flag.
        if (resultCode == 2) {
            AdRequestManager.getInstance().invoke(1, adPage);
        }

        if (resultCode == 4) {
            AdRequestManager.getInstance().invoke(2, adPage);
        }

    }
}
