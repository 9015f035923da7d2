/*
 * Handles the market app's install-result broadcast. It reports each result for the package
 * through MiuiShopManager, and for codes 4 and -2 drops the package from the manager's pending
 * map. A code 4 for a package that was pending also launches the installed app. When no packages
 * remain pending, the manager's receiver is unregistered and the singleton is cleared, so the next
 * getInstance builds a fresh manager.
 */
package com.cmcm.ad.ui.util.miui;

import android.content.Context;
import android.content.Intent;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.CMBaseReceiver;

public class MiuiShopBroadcast extends CMBaseReceiver {
    @Override
    public final void onReceiveIntent(Context context, Intent intent) {
        if (!"com.xiaomi.market.DOWNLOAD_INSTALL_RESULT".equals(intent.getAction())){
            return;
        }
        // A missing errorCode reads as -1, which matches neither handled code, so such a broadcast
        // is only passed to reportInstallResult.
        int errorCode = intent.getIntExtra("errorCode", -1);
        String packageName = intent.getStringExtra("packageName");
        MiuiShopManager manager = MiuiShopManager.getInstance();
        MiuiShopManager.getInstance();
        // Reporting must run before the pending entry is removed, because reportInstallResult
        // looks the package up in pendingAds.
        MiuiShopManager.reportInstallResult(errorCode, packageName);

        if (errorCode == 4 || errorCode == -2) {
            if (errorCode == 4 && manager.pendingAds.containsKey(packageName)) {
                MiuiShopManager.isReady();
                MiuiShopManager.openMarketPage(packageName);
            }
            manager.pendingAds.remove(packageName);

            if (manager.pendingAds.isEmpty()) {
                AdSdkCore.getInstance().getAppInfo().getContext().unregisterReceiver(manager.receiver);
                if (MiuiShopManager.instance != null) {
                    MiuiShopManager.instance = null;
                }
            }
        }
    }
}
