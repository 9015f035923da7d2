/*
 * Turns on hardware acceleration for an activity's window by setting FLAG_HARDWARE_ACCELERATED on
 * API 14 and above; on older versions, or if the window call throws, nothing changes.
 */
package ks.cm.antivirus.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public final class HardwareAccelUtil {

	/**
	 * Only in ICS and above.
	 */
	@SuppressLint("NewApi")
	public static void enableHardwareAcceleration(final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		 	} catch (Exception e) {
			   e.printStackTrace();
		 	}
		}
	}
}
