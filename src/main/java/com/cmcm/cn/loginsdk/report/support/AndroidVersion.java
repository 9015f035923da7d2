/*
 * Returns the device's SDK_INT API level, or 0 if reading it throws an exception.
 */
package com.cmcm.cn.loginsdk.report.support;

import android.os.Build;

public final class AndroidVersion {
	
	public static int getSdkVersion() {
		
		int sdkVersion = 0;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}

		return sdkVersion;
	}

}
