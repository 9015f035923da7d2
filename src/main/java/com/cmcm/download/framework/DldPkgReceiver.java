/*
 * Reacts to package-install broadcasts on the background thread: for ACTION_PACKAGE_ADDED it
 * passes the bare package name to DownloadUtils.onDownloadFinished, and it ignores other actions.
 */
package com.cmcm.download.framework;

import android.content.Intent;

import com.cmcm.download.util.DownloadUtils;

public class DldPkgReceiver extends CMBaseReceiver {
	@Override
	public final void dispatchIntent(Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			// strip the "package:" prefix
			String strName = intent.getDataString().substring(8);
			DownloadUtils.onDownloadFinished(strName);
		}
	}
	
}
