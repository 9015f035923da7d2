package com.melratec.game.crash.report;

import android.net.Uri;

import app.sdk.ServerHosts;

import com.melratec.game.crash.CrashReportService;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.hack.crashanalysis.SMCustomException;

import java.util.zip.CRC32;

/**
 * Crash signature and crash report start.
 */
public final class CrashReporter {
    static final String REPORT_URL = "https://reports.example/crash/report";

    /**
     * Called at start: resolves (and creates) the crash log directory, so a crash only writes.
     */
    public static void init() {
        MyCrashHandler.getLogDir();
    }

    /**
     * A key that is equal for crashes of the same kind at the same place: a CRC32 (hex) of the
     * exception class and the frames of the innermost cause. Custom exceptions get "3000".
     */
    public static String computeDumpKey(Throwable ex, StackTraceElement[] stack) {
        if (ex instanceof SMCustomException) {
            return "3000";
        }
        Throwable root = ex;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StringBuilder text = new StringBuilder(root.getClass().getName());
        if (stack != null) {
            for (StackTraceElement frame : stack) {
                text.append('\n').append(frame.getClassName()).append('.').append(frame.getMethodName());
            }
        }
        CRC32 crc = new CRC32();
        crc.update(text.toString().getBytes());
        return Long.toHexString(crc.getValue());
    }

    /**
     * Builds the report URL for the crash and hands it, with the key, to CrashReportService.
     */
    public static void report(String dumpKey, String defaultProcName, String versionName, String procName,
                              String versionName2, String deviceId, String channel) {
        String url = Uri.parse(ServerHosts.rewrite(REPORT_URL)).buildUpon()
                .appendQueryParameter("dumpkey", String.valueOf(dumpKey))
                .appendQueryParameter("pkg", String.valueOf(defaultProcName))
                .appendQueryParameter("ver", String.valueOf(versionName))
                .appendQueryParameter("procname", String.valueOf(procName))
                .appendQueryParameter("bver", String.valueOf(versionName2))
                .appendQueryParameter("deviceid", String.valueOf(deviceId))
                .appendQueryParameter("channel", String.valueOf(channel))
                .build().toString();
        CrashReportService.startReport(url, dumpKey, procName);
    }
}
