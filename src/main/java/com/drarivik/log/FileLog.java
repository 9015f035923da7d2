/*
 * Appends timestamped lines to a log file under the external "logs" directory through one shared
 * instance. writeLog hands each line to the file-log background thread, which calls writeToFile.
 * When the file has grown past MAX_FILE_SIZE, archiveLog takes a lock file, prunes older copies
 * with deleteOldFiles and renames the current file with backupFile, and the line then starts a new
 * file. The write, archive, prune and rename methods synchronize on the instance, and the lock
 * file makes an archive attempt give up while that lock file exists.
 */
package com.drarivik.log;

import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.async.AsyncThread;
import com.alterel.security.util.AppInfoUtil;

import app.sdk.GameSdk;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import ks.cm.antivirus.common.util.PathUtil;

public final class FileLog {
	
    /**
     * Fixed when the class loads: 1,048,576 bytes if debugging is on at that moment, else 342,016
     * bytes.
     */
    public static final long MAX_FILE_SIZE = AppLog.isDebugEnabled() ? 1024 * 1024 : 334 * 1024 ;
	
	/**
	 * kk gives hours 1 to 24, so midnight prints as 24 rather than 00.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("[yyyy-MM-dd kk:mm:ss:SSS] ", Locale.US);
	
	public synchronized static FileLog getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * Returns at once; the directory path is resolved and the file written later, on the file-log
	 * thread.
	 */
	public void writeLog(final String fileName, final String content) {
		AsyncThread.getFileLog().post(new Runnable() {
			@Override
			public void run() {
				String path = PathUtil.getExternalDirPath("logs");
				writeToFile(path, fileName, content, MAX_FILE_SIZE);
			}
		});
	}
	
	private synchronized void writeToFile(String dir, String fileName, String content, long maxSize) {
		boolean append = true;
		FileWriter writer = null;
        try {
        	File dirFile = new File(dir);
        	// mkdir creates only the last directory level, so if a parent is missing, opening the
        	// writer throws and ends in the catch below.
        	if (!dirFile.exists()) {
        		dirFile.mkdir();
        	}
        	long time = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append(timeFormat.format(new Date(time))).append(content).append("\r\n");
			String writeContent = sb.toString();
			
			File targetFile = new File(dirFile.getAbsolutePath() + "/" + fileName);
			// Size is checked before writing, so the file can pass the limit by one line: with
			// 342,016 as the limit, a 342,017-byte file triggers archiving.
			if (maxSize > 0) {
				long fileSize = targetFile.length();
				if (fileSize > maxSize) {
					// After a successful rename the name is free and the writer creates it; if the
					// rename failed, false makes the writer truncate the oversize file instead of
					// appending.
					append = false;
					// False means the lock file was present or could not be created, and this line
					// is dropped.
					if(!archiveLog(dirFile, targetFile, fileName)) {
						return;
					}
				}
			}
			
        	writer = new FileWriter(targetFile.getAbsolutePath(), append);
			writer.write(writeContent);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			Log.e(AppInfoUtil.getLogTag(GameSdk.getInstance().appContext), "FileWriter writeLog exception....");
			e.printStackTrace();
		} finally {
			if (writer != null) {
	        	try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
	}
	
	// Moves the full log aside, guarded by a lock file; returns false if the lock could not be taken.
	private synchronized boolean archiveLog(File dirFile, File targetFile, String fileName) {
		// createNewFile creates the file only if it is absent, so of two attempts racing on the
		// same name at most one gets true.
		File lockFile = new File(dirFile, "lock-" + fileName + ".lock");
		if (lockFile.exists()) {
			if (AppLog.isDebugEnabled()) {
				Log.d("FileLog", "file lock exists: " + lockFile.getName());
			}
			return false;
		} else {
			boolean lockCreated = false;
			try {
				lockCreated = lockFile.createNewFile();
			} catch (Exception e) {
				if (AppLog.isDebugEnabled()) {
					Log.d("FileLog", "create lock file failed: " + lockFile.getName());
				}
			}
			if (!lockCreated) {
				return false;
			}
		}
		
		File[] oldFiles = null;
		try {
			oldFiles = dirFile.listFiles(new LogFileFilter(fileName));
			if (AppLog.isDebugEnabled()) {
				for (int i = 0; i < oldFiles.length; i++) {
					if (oldFiles[i] != null) {
						Log.d("FileLog", "list, " + i + " : " + oldFiles[i].getName());
					}
				}
			}
			// The filter also matches the live file, so three matches means the live file plus at
			// least two backups.
			if (oldFiles.length >= 3) {
				deleteOldFiles(oldFiles);
			}
			
			backupFile(targetFile);
		} finally {
			// The lock is removed on every exit, including an exception while pruning or renaming,
			// with one retry; a lock left behind makes later archive attempts return false.
			if (!lockFile.delete()) {
				if (AppLog.isDebugEnabled()) {
					Log.d("FileLog", "delete lockFile failed: " + lockFile.getName() + ", delete again");
				}
				if (!lockFile.delete()) {
					if (AppLog.isDebugEnabled()) {
						Log.d("FileLog", "delete lockFile again failed: " + lockFile.getName());
					}
				}
			}
		}
		return true;
	}
	
	// Keeps the first two files in sorted order and deletes the rest.
	private synchronized void deleteOldFiles(File[] oldFiles) {
		if (oldFiles == null || oldFiles.length < 3) {
			return;
		}
		Arrays.sort(oldFiles, new FileNameComparator());
		if (AppLog.isDebugEnabled()) {
			for (int i = 0; i < oldFiles.length; i++) {
				if (oldFiles[i] != null) {
					Log.d("FileLog", "Sorted, " + i + " : " + oldFiles[i].getName());
				}
			}
		}
		
		// After sorting, the live name comes first because it is shortest, then backups newest
		// first while their timestamps have equal digit counts: for proc_logcat.txt,
		// proc_logcat.100.txt and proc_logcat.200.txt only .100 is deleted.
		if (oldFiles.length >= 3) {
			for (int i = 2; i < oldFiles.length; i++) {
				File oldFile = oldFiles[i];
				if (oldFile != null) {
					if (!oldFile.delete()) {
						AppLog.debug("FileLog", "delete oldFile failed: " + oldFile.getName());
					}
				}
			}
		}
	}
	
	private synchronized void backupFile(File targetFile) {
		if (targetFile != null && targetFile.exists()) {
			String fileName = targetFile.getName();
			String prefix = fileName;
			String ext = "";
			int index;
			index = fileName.lastIndexOf(".");
			if (index != -1) {
				prefix = fileName.substring(0, index);
				ext = fileName.substring(index);
			}
			if (AppLog.isDebugEnabled()) {
				Log.d("FileLog", "prefix: " + prefix + ", ext: " + ext);
			}
			// The current millisecond time goes before the extension, so proc_logcat.txt becomes
			// proc_logcat.<millis>.txt and still matches the filter's prefix.
			File oldFile = new File(targetFile.getParentFile(), prefix + "." + System.currentTimeMillis() + ext);
			if (!targetFile.renameTo(oldFile)) {
				if (AppLog.isDebugEnabled()) {
					Log.e("FileLog", "move file failed: " + targetFile.getName() + ", " + oldFile.getName());
				}
			}
		}
	}
	
	private static final class LogFileFilter implements FilenameFilter {
		
		private String prefix = null;

		public LogFileFilter(String logFileName) {
			// The prefix is the name before its last dot; an empty name leaves it null, and accept
			// then rejects every file.
			if (!TextUtils.isEmpty(logFileName)) {
				int index = logFileName.lastIndexOf(".");
				if (index != -1) {
					prefix = logFileName.substring(0, index);
				} else {
					prefix = logFileName;
				}
				if (AppLog.isDebugEnabled()) {
					Log.d("FileLog", "file pattern: " + prefix);
				}
			} else {
				if (AppLog.isDebugEnabled()) {
					Log.d("FileLog", "log file name null");
				}
			}
		}

		@Override
		public boolean accept(File dir, String filename) {
			if (AppLog.isDebugEnabled()) {
				Log.d("FileLog", "check filename: " + filename);
			}
			if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(prefix)) {
				return false;
			}
			// The lock file name starts with "lock-", so it matches only if the prefix itself
			// begins that way.
			return filename.startsWith(prefix);
		}
		
	}
	
	// Shorter names first, otherwise descending by name.
	private final static class FileNameComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			File lFile = (File) lhs;
			File rFile = (File) rhs;
			// Null files and empty names sort ahead of everything else.
			if (lFile == null && rFile == null) {
				return 0;
			}
			if (lFile == null) {
				return -1;
			}
			if (rFile == null) {
				return 1;
			}
			
			String lFileName = lFile.getName();
			String rFileName = rFile.getName();
			if (TextUtils.isEmpty(lFileName) && TextUtils.isEmpty(rFileName)) {
				return 0;
			}
			if (TextUtils.isEmpty(lFileName)) {
				return -1;
			}
			if (TextUtils.isEmpty(rFileName)) {
				return 1;
			}
			
			if (lFile.getName().length() < rFile.getName().length()) {
				return -1;
			} else if (lFile.getName().length() > rFile.getName().length()) {
				return 1;
			} else {
				// Swapped operands give descending order, so among equal-length names the larger
				// timestamp comes first.
				return rFile.getName().compareTo(lFile.getName());
			}
		}
	}
	
	/**
	 * Loaded on the first getInstance call, which creates the single instance then.
	 */
	private static final class InstanceHolder {
		public static final FileLog INSTANCE = new FileLog();
	}
}
