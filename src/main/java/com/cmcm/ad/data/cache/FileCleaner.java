package com.cmcm.ad.data.cache;

import java.io.File;
import java.util.List;

public final class FileCleaner {

	/**
	 * Null entries are skipped. Any exception ends the loop, so later files go unchecked.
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

}
