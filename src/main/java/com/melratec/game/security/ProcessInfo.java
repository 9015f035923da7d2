package com.melratec.game.security;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import ks.cm.antivirus.common.util.IoUtils;
import ks.cm.antivirus.common.util.ProcessUtil;

public final class ProcessInfo {
	/**
	 * 按pid获取进程的名字
	 *
	 * @param pid
	 * @return ps.name
	 */
	public static String getProcessName(int pid) {
		String processName = null;
		FileInputStream isProc = null;
		try {
			// cmdline holds NUL-separated arguments. Only the first 2048 bytes are read, in one
			// read. trim() also drops trailing NULs. The result stays null if the file is empty or
			// unreadable.
			isProc = new FileInputStream("/proc/" + String.valueOf(pid) + "/cmdline");
			byte[] buffer = new byte[2048];
			int count = isProc.read(buffer);
			if (count > 0) {
				processName = new String(buffer, 0, count);
				processName = processName.trim();
			}
		} catch (Throwable e) {
			Log.w("ProcessInfo", "getProcessName: " + e.getMessage());
		} finally {
			if (isProc != null) {
				try {
					isProc.close();
				} catch (IOException e) {
					Log.w("ProcessInfo", "getProcessName: " + e.getMessage());
				}
			}
		}
		return processName;
	}

	/**
	 * 按pid获取进程的一些信息
	 *
	 * @param pid
	 * @return Text of File
	 */
	public static String getProcessDirListing(int pid) {
		String cmd = "ls -ld /proc/" + pid;
		BufferedReader reader = null;
		Process pro = null;
		try {
			pro = Runtime.getRuntime().exec(cmd);
			// Waits for ls to exit, then returns only the first output line; null on any failure.
			pro.waitFor();
			reader = new BufferedReader(new InputStreamReader(pro.getInputStream(),
					Charset.defaultCharset()));
			String info = reader.readLine();
			return info;

		} catch (IOException e) {
			e.printStackTrace();

		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(reader);
			ProcessUtil.destroy(pro);
		}
		return null;
	}

	/**
	 * @param context
	 * @return current process name
	 */
	public static String getCurrentProcessName(Context context) {
		// Since Android P the platform names the process itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(Application.getProcessName())) {
			return Application.getProcessName();
		}
		String processName = null;
		// The pseudo-file of the current process contains its name
		File cmdline = new File("/proc/self/cmdline");
		if (cmdline.exists() && !cmdline.isDirectory()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
				// cmdline has no newline, so readLine returns all of it; the name ends at the first
				// NUL (the arguments follow, NUL-separated).
				String line = reader.readLine();
				if (line != null && line.indexOf('\0') >= 0) {
					line = line.substring(0, line.indexOf('\0'));
				}
				// If we got something and it's non-empty, return it
				if (!TextUtils.isEmpty(line)) {
					 processName = line.trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Fall back to the process name declared for the application.
		if (processName != null) {
			return processName;
		}
		// Don't know the process name so return the app's
		// process name
		return context.getApplicationInfo().processName;
	}

}
