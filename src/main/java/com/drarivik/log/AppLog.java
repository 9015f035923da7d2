/*
 * Static logging front end over android.util.Log: info, debug, warn, error and their short aliases
 * all go to printLog, which does nothing unless SdkFlags.verbose or forceDebug is set, and
 * otherwise adds the caller's simple class name, method and line. logToFile hands a bracketed tag
 * and message to FileLog on every call, and also echoes it to logcat when debugging is on. The
 * file name is built once, on first use, from the process name.
 */
package com.drarivik.log;

import android.util.Log;

import app.sdk.GameSdk;
import app.sdk.SdkFlags;

public final class AppLog {
	
	/**
	 * Checked on every log call, so setting it turns on logcat output at once even when
	 * SdkFlags.verbose is false.
	 */
	public static boolean forceDebug = false;
	
	private static final boolean fileLogEnabled = false;
	
	private static final Object lock = new Object();
	private static String logFileName = null;
	
	public static boolean isDebugEnabled() {
		return SdkFlags.verbose || forceDebug;
	}
	
	public static void logToFile(String tag, String msg){
		if (isDebugEnabled()) {
			debug(tag, msg);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(tag).append("]").append(" ").append(msg);
		FileLog.getInstance().writeLog(getLogFileName(), sb.toString());
	}
	
	public static void info(String tag, String msg) {
		printLog(tag, msg, LogLevel.INFO);
	}
	
	public static void debug(String tag, String msg) {
		printLog(tag, msg, LogLevel.DEBUG);
	}
	
	public static void warn(String tag, String msg) {
		printLog(tag, msg, LogLevel.WARN);
	}
	
	public static void error(String tag, String msg) {
		printLog(tag, msg, LogLevel.ERROR);
	}

	public static boolean isDebug() {
		return isDebugEnabled();
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	/**
	 * Markers whose messages the code no longer passes; they log nothing.
	 */
	public static void trace() {
	}

	public static void logStart() {
	}

	public static void debug() {
	}

	public static void warn() {
	}

	public static void error() {
	}
	
	private static void printLog(String tag, String msg, int logLevel) {
		if (!isDebugEnabled()) {
			return;
		}
		try {
			String pos;
			String className = null;
			String methodName = null;
			int lineNumber = 0;
			
			// Index 2 is the caller of info/debug/warn/error
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
			// Index 0 is printLog and index 1 the level method, so for calls through i, e or log,
			// index 2 is that alias in this class, and for logToFile it is logToFile.
			if (stackTraceElements.length >= 3) {
				StackTraceElement traceElement = stackTraceElements[2];
				className = traceElement.getClassName();
				String[] splits = className.split("\\.");
				if (splits.length > 0) {
					className = splits[splits.length - 1];
				}
				methodName = traceElement.getMethodName();
				lineNumber = traceElement.getLineNumber();
			}
			pos = String.format("%s    --------[%s:%s:ln%d]", msg, className, methodName, lineNumber);
			switch (logLevel) {
			case LogLevel.DEBUG:
				Log.d(tag, pos);
				break;
			case LogLevel.ERROR:
				Log.e(tag, pos);
				break;
			case LogLevel.INFO:
				Log.i(tag, pos);
				break;
			case LogLevel.WARN:
				Log.w(tag, pos);
				break;
			default:
				break;
			}
			if (fileLogEnabled) {
				FileLog.getInstance().writeLog(getLogFileName(), pos);
			}
		} catch (Throwable e) {
			// If building the decorated line fails, the bare message is still logged, at info
			// level whatever the requested level.
			Log.i(tag, msg);
		}
	}
	
	/**
	 * Built as process name plus "_logcat.txt"; the second null check under the lock keeps
	 * concurrent first calls from each building it.
	 */
	private static String getLogFileName(){
		if(logFileName == null) {
			synchronized (lock) {
				if (logFileName == null) {
					logFileName = GameSdk.getInstance().modelRegistry.getProcessName() + "_logcat.txt";
				}
			}
		}
		return logFileName;
	}

	static final class LogLevel {
		public static final int INFO = 1;
		public static final int DEBUG = 2;
		public static final int ERROR = 3;
		public static final int WARN = 4;
	}
}
