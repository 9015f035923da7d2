package com.cmcm.cn.loginsdk.report.support;

import android.content.Context;
import android.util.Log;

import com.cmcm.cn.loginsdk.infoc.InfocConfig;
import com.cmcm.cn.loginsdk.infoc.InfocConfig2;
import com.cmcm.cn.loginsdk.infoc.InfocDispatcher;
import com.cmcm.cn.loginsdk.infoc.InfocDispatcher$1;
import com.cmcm.cn.loginsdk.infoc.InfocEngine;
import com.cmcm.cn.loginsdk.infoc.InfocReporter;
import com.cmcm.cn.loginsdk.infoc.util.AsyncQueue;

/**
 * Process-wide singleton around an InfocDispatcher. init must run before report, which throws
 * otherwise.
 */
public class SupportWrapper {
	private SupportWrapper(final Context context) {
		if (context == null) {
			throw new RuntimeException("Invalid Context for SupportWrapper");
		}
		this.context = context;
		this.core = new InfocDispatcher();

		InfocConfig config = new InfocConfig() {
			@Override
			public final String getCommonParams() {
				// Common params are rebuilt each time the engine asks, so uptime and device values
				// are current per call.
				return ReportParamBuilder.buildParams(context);
			}

			@Override
			public final Context getContext() {
				return SupportWrapper.this.context;
			}

			@Override
			public final Boolean isDebug() {
				return Boolean.valueOf(SupportWrapper.this.debug);
			}

			@Override
			public final InfocConfig2.InfocConfigNames getConfigNames() {
				return ReportParamBuilder.getConfig();
			}
		};
		InfocDispatcher dispatcher = this.core;
		dispatcher.engine = new InfocEngine();
		if (dispatcher.engine != null) {
			dispatcher.engine.init(config, forwardCallback);
			AsyncQueue.Builder queueBuilder = new AsyncQueue.Builder<>();
			queueBuilder.timeout = 10000;
			queueBuilder.consumer = new InfocDispatcher$1(dispatcher);
			dispatcher.queue = new AsyncQueue<>(queueBuilder, (byte) 0);
			if (dispatcher.queue != null) {
				// initial item queued before any report
				InfocDispatcher.ReportData initItem = new InfocDispatcher.ReportData("", "");
				initItem.type = 2;
				initItem.priority = 2;
				dispatcher.queue.post(initItem);
			}
		}
	}

	private static SupportWrapper instance = null;
	private final Context context;
	private InfocDispatcher core;
	private static InfocReporter externalCallback;
	private boolean debug = false;

	/**
	 * Synchronized so that concurrent first calls create only one instance. Contexts passed to
	 * later calls are ignored.
	 */
	public static synchronized void init(final Context context) {
		if (instance == null) {
			instance = new SupportWrapper(context);
		}
	}

	private static InfocReporter forwardCallback = new InfocReporter() {
		@Override
		public final void report(final String data) {
			// Engine output is forwarded only when externalCallback is set. Otherwise it is
			// discarded.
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
		// Table names under 5 characters, and data that is null or under 5 characters, are
		// dropped. debug starts false, so these drops are not logged unless it is changed.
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
		// uptime2 is appended only when missing, so a value supplied by the caller is kept.
		if (!data.contains("&uptime2=")) {
			data += "&uptime2=" + strEpoch;
		}

		InfocDispatcher dispatcher = wrapper.core;
		// If queue creation failed in the constructor, reports are dropped without notice.
		if (dispatcher.queue != null) {
			InfocDispatcher.ReportData item = new InfocDispatcher.ReportData(data, tableName);
			item.priority = 0;
			item.forceReport = false;
			dispatcher.queue.post(item);
		}
	}

}
