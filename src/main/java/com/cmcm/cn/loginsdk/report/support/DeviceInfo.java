/*
 * Reads device identifiers and SIM operator codes for the common report parameters. Each getter
 * returns a fallback value (null, an empty string or 0) when the context is null.
 */
package com.cmcm.cn.loginsdk.report.support;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

	public static String getUuid(Context context) {
		if (context == null) {
			return null;
		}
		
		String imei = null;

		try {
			imei = getImei(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int imeiLength = 0;
		if (imei != null) {
			imeiLength = imei.length();
		}

		// left-pad with zeros to 32 characters
		StringBuilder builder = new StringBuilder();
		// A 15-digit IMEI gets 17 leading zeros, and a null or empty one becomes 32 zeros. One
		// over 32 characters gets no padding, because fillLength is negative and the loop is
		// skipped.
		int fillLength = 32 - imeiLength;
		for (int i = 0; i < fillLength; i++) {
			builder.append('0');
		}
		if (imei != null) {
			builder.append(imei);
		}
		return builder.toString();
	}

	public static String getAndroidId(Context context) {
		if(context == null) {
			return "";
		}
		try {
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return "";
		}
	}

	private static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		// Any exception from getDeviceId, including one from a null service, yields an empty
		// string.
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			deviceId = "";
		}
		return deviceId;
	}
	
	public static int getMcc(final Context context) {
		if (context == null) {
			return 0;
		}
		
		int mcc = 0;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		
		// The MCC is the first three characters of the SIM operator; e.g. "12345" gives 123, while
		// a shorter or non-numeric value gives 0.
		if (operator != null && operator.length() >= 3) {
			String sMcc = new StringBuilder().append(operator, 0, 3).toString();
			int tmp = 0;
			try {
				tmp = Integer.valueOf(sMcc);
			} catch (NumberFormatException e) {
				tmp = 0;
			}
			mcc = tmp;
		}
		return mcc;
	}
	
	public static int getMnc(final Context context) {
		if (context == null) {
			return 0;
		}
		
		int mnc = 0;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		
		// The MNC is only characters 3 and 4, so "12345" gives 45 and "123456" also gives 45;
		// fewer than five characters gives 0.
		if (operator != null && operator.length() >= 5) {
			String sMnc = new StringBuilder().append(operator, 3, 5).toString();
			int tmp = 0;
			try {
				tmp = Integer.valueOf(sMnc);
			} catch (NumberFormatException e) {
				tmp = 0;
			}
			mnc = tmp;
		}
		return mnc;
	}
}
