/*
 * Filters and time-stamps report rows before handing them to Infoc.getInstance().report. report
 * uses the instance only to check that init ran and to read its debug flag.
 */
package com.cmcm.cn.loginsdk.report.support;

import android.content.Context;
import android.util.Log;

import com.cmcm.cn.loginsdk.infoc.InfocReporter;
import com.melratec.game.infoc.Infoc;

/**
 * Process-wide singleton that hands the login SDK's report rows to the app's infoc client (the
 * same reporting job as the SDK's own engine). init must run before report, which throws
 * otherwise.
 */
public class SupportWrapper {
	private SupportWrapper(final Context context) {
		if (context == null) {
			throw new RuntimeException("Invalid Context for SupportWrapper");
		}
		this.context = context;
	}

	private static SupportWrapper instance = null;
	private final Context context;
	private static InfocReporter externalCallback;
	private boolean debug = false;

	/**
	 * Synchronized and idempotent: later calls with another Context keep the first instance. A
	 * null Context throws from the constructor, and instance stays null.
	 */
	public static synchronized void init(final Context context) {
		if (instance == null) {
			instance = new SupportWrapper(context);
		}
	}

	private static InfocReporter forwardCallback = new InfocReporter() {
		@Override
		public final void report(final String data) {
			if (externalCallback != null) {
				externalCallback.report(data);
			}
		}
	};

	private static final String tag = "e";

	public static void report(final String tableName, String data) {
		if (instance == null) {
			throw new RuntimeException("Uninitialized SupportWrapper");
		}

		SupportWrapper wrapper = instance;
		// Table names under five characters, and data that is null or under five characters, are
		// dropped without an exception; logging happens only when debug is true, and debug starts
		// false.
		if (tableName.length() < 5) {
			if (wrapper.debug) {
				Log.e(tag, "Invalid tableName");
			}
			return;
		}
		if (data == null || data.length() < 5) {
			if (wrapper.debug) {
				Log.e(tag, "Invalid data");
			}
			return;
		}

		long epoch = System.currentTimeMillis() / 1000;
		String strEpoch = Long.toString(epoch);
		// Adds uptime2 in Unix seconds unless the caller already included one, e.g. "a=1&b"
		// becomes "a=1&b&uptime2=" plus the current seconds.
		if (!data.contains("&uptime2=")) {
			data += "&uptime2=" + strEpoch;
		}

		Infoc.getInstance().report(tableName, data);
	}

}
