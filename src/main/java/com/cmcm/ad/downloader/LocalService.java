/*
 * Handles package-added and package-replaced intents on the IntentService worker thread, passing
 * the package name from the ":package-name" extra to DownloadTaskManager's install-complete
 * handling.
 */
package com.cmcm.ad.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.adlogic.device.PrefsHelper;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.ad.utils.ApkInstaller;

public class LocalService extends IntentService {
	
	public LocalService() {
		super("LocalService");
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.alterel.service.ACTION_PACKAGE_ADD".equals(action)) {
            String packageName = intent.getStringExtra(":package-name");
            DownloadTaskManager.getInstance().handleInstallComplete(getBaseContext(), packageName);
            // Only for an add, and only while AdUtils.isEnabled(), the app's name is looked up and
            // saved via PrefsHelper; an empty name is skipped.
            if(AdUtils.isEnabled()){
            	String appName = ApkInstaller.getAppName(getBaseContext(), packageName);
            	if(!TextUtils.isEmpty(appName))
            		PrefsHelper.saveInstalledAppName(packageName, appName);
            }
        } else if ("com.alterel.service.ACTION_PACKAGE_REPLACE".equals(action)) {
            String packageName = intent.getStringExtra(":package-name");
            DownloadTaskManager.getInstance().handleInstallComplete(getBaseContext(), packageName);
        }
    }
}
