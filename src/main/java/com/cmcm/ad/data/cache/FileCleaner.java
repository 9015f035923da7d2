/*
 * Deletes files whose last-modified time is at least six hours old. Also holds a filter that
 * accepts existing non-directory files whose names end in .mp4, and a comparator that orders files
 * newest first.
 */
package com.cmcm.ad.data.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.List;

public final class FileCleaner {

	/**
	 * An exception from any file skips the rest of the list, and a false result from delete is
	 * ignored.
	 */
	public static void deleteStaleFiles(List<File> files) {
		if (files == null || files.isEmpty()) {
			return;
		}
		try {
			for (File file : files) {
				// Files older than six hours are deleted.
				if (file != null && file.lastModified() + 21600000L <= System.currentTimeMillis()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final class Mp4FileFilter implements FileFilter {
		@Override
		public final boolean accept(File pathname) {
			if (pathname == null || !pathname.exists()) {
				return false;
			}
			if (pathname.isDirectory()) {
				return false;
			}
			String name = pathname.getName();
			if (TextUtils.isEmpty(name)) {
				return false;
			}
			if (name.endsWith(".mp4")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns 1 when rhs is newer, so sorting puts the most recently modified file first.
	 */
	private static final class NewestFirstComparator implements Comparator {
		@Override
		public final int compare(Object lhs, Object rhs) {
			File l = (File) lhs;
			File r = (File) rhs;
			if (r.lastModified() == l.lastModified()) {
				return 0;
			}
			if (r.lastModified() > l.lastModified()) {
				return 1;
			}
			return -1;
		}
	}
}
