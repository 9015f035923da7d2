package com.cmcm.ad.downloader.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.ad.downloader.LocalService;

/**
 * Hands an installed package to LocalService: a new install as ACTION_PACKAGE_ADD, an update as
 * ACTION_PACKAGE_REPLACE, with the package name in ":package-name". Removals are not forwarded.
 */
public class InstallBroadcastReceiver extends CMBaseReceiver {

    @Override
    public void onReceiveAsync(Context context, Intent intent) {
        if (context == null || intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Intent service = new Intent(context, LocalService.class);
        service.setAction(replacing ? "com.alterel.service.ACTION_PACKAGE_REPLACE"
                : "com.alterel.service.ACTION_PACKAGE_ADD");
        service.putExtra(":package-name", packageName);
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
