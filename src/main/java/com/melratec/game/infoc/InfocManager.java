/*
 * Stands in for the infoc uploader by capturing batched records in an in-process list rather than
 * sending them. The singleton's uploader field holds a NullUploader whose reportBatch hands each
 * non-null record to addRecord. Its report, start, stop and flush calls do nothing.
 */
package com.melratec.game.infoc;

import android.text.TextUtils;
import android.util.Log;

import com.drarivik.log.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps committed infoc records in memory instead of uploading them.
 */
public final class InfocManager {
	private static InfocManager INSTANCE = new InfocManager();
	Infoc uploader = new NullUploader();
	public static boolean enabled = false;

	public static InfocManager getInstance() {
		return INSTANCE;
	}

	private ArrayList<InfocRecord> queuedRecords = new ArrayList<InfocRecord>();
	private ArrayList<InfocRecord> spareRecords = new ArrayList<InfocRecord>();
	/**
	 * Records are appended to whichever list this points at; it starts out as the spare list.
	 */
	private ArrayList<InfocRecord> activeRecords = spareRecords;

	private static final class InfocRecord {
		String table;
		String data;

		InfocRecord(String table, String data) {
			this.table = table;
			this.data = data;
		}

		@Override
		public boolean equals(Object o) {
			InfocRecord v = (InfocRecord) o;
			return v != null &&
					TextUtils.equals(v.table, this.table) &&
					TextUtils.equals(v.data, this.data);
		}

		@Override
		public String toString() {
			return "Table:" + this.table + ", data:" + this.data;
		}
	}

	/**
	 * Synchronized so concurrent batch reports do not corrupt the shared list. When the
	 * cms.infoc.stack tag is loggable at DEBUG, it also logs each commit.
	 */
	private synchronized void addRecord(String table, String data) {
		if (Log.isLoggable("cms.infoc.stack", Log.DEBUG)) {
			AppLog.error("KInfocTestHelper", "infoc commit, table:"
					+ table
					+ ", dataString:"
					+ data);
		}
		activeRecords.add(new InfocRecord(table, data));
	}

	private InfocManager() {}

	private final class NullUploader extends Infoc {
		@Override
		protected boolean reportBatch(String table, String data,
								List<String> repArray, boolean autoUp) {
			// Null data is dropped, yet the batch still reports success.
			if (data != null) {
				addRecord(table, data);
			}
			return true;
		}

		@Override
		public void report(String table, String data) {}

		@Override
		public void reportWithCallback(String table, String data,
									boolean autoUp, Infoc.SendListener l) {}

		@Override
		public void start() {}

		@Override
		public void stop() {}

		@Override
		public void flush() {}

	}
}
