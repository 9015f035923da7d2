/*
 * Works out the running process from its name and exposes the result through static flags.
 * MelraTecApplication calls initialize in attachBaseContext, and getProcessType, getProcessSuffix
 * and the is-methods then read the flags. Flags are only ever set to true, never cleared.
 */
package com.melratec.game.main.app;

import android.util.Log;

import com.alterel.security.util.ApiChecker;
import com.melratec.game.security.ProcessInfo;

public final class ProcessType {
    /**
     * A single initialize call sets at most one of these flags, because its branches form an
     * else-if chain.
     */
    private static boolean mainProcessFlag = false;
    private static boolean dogProcessFlag = false;
    private static boolean downloadProcessFlag = false;
    private static boolean gameProcessFlag = false;
    /**
     * Computed when the class is first initialised, by reading the application singleton; this
     * works because the constructor sets that singleton before attachBaseContext touches this
     * class.
     */
    public static final String appProcessName = ProcessInfo.getCurrentProcessName(MelraTecApplication.getInstance());
    private static boolean crashReportProcessFlag = false;

    /**
     * Crash-report processes have no number here and return -1, the same as unknown processes.
     */
    public static int getProcessType() {
        if (mainProcessFlag) return 1;
        if (dogProcessFlag) return 2;
        if (gameProcessFlag) return 3;
        if (downloadProcessFlag) return 4;
        return -1;
    }

    /**
     * The main process returns its full name, not a suffix. The other known processes return a
     * fixed suffix, and an unknown process logs a warning and returns null.
     */
    public static String getProcessSuffix() {
        if (mainProcessFlag) {
            return appProcessName;
        } else if (dogProcessFlag) {
            return ":dog";
        } else if (gameProcessFlag) {
            return ":game";
        } else if (crashReportProcessFlag) {
            return ":CrashReport";
        } else if (downloadProcessFlag) {
            return ":downloader";
        }
        Log.w("RuntimeCheck", "Unknown process!");
        return null;
    }

    /**
     * Records the thread that ran initialize; the is-methods treat null as not yet initialised.
     */
    private static Thread initThread; // is main thread
    public static void initialize(String processName) {
        initThread = Thread.currentThread();
        // A name with no colon, such as a plain package name, is the main process. Any name
        // containing ':' is a secondary process, matched by suffix.
        if (!processName.contains(":")) {
            mainProcessFlag = true;
        } else if (processName.contains(":dog")) {
            dogProcessFlag = true;
        } else if (processName.contains(":CrashReport")) {
            crashReportProcessFlag = true;
        } else if (processName.contains(":game")) {
            gameProcessFlag = true;
        } else if (processName.contains(":downloader")) {
            // The ':downloader' test comes before ':download', so a name containing ':downloader'
            // lands here and not in the reserved branch below.
            downloadProcessFlag = true;
        } else if (processName.contains(":download")) {
            //预留下载器进程
        } else if (processName.contains(":service")) {
            //预留那些service进程
        }
    }

    /**
     * 是否主进程
     */
    public static boolean isMainProcess() {
        // Passes initThread to ApiChecker.logIfNull, so a query made before initialize is
        // reported; the flag, still false, is returned either way.
        ApiChecker.logIfNull(initThread, "RuntimeCheck is not initialized.");
        return mainProcessFlag;
    }

    /**
     * 是否保镖进程
     */
    public static boolean isDogProcess() {
        ApiChecker.logIfNull(initThread, "RuntimeCheck is not initialized.");
        return dogProcessFlag;
    }

    /**
     * 是否游戏进程
     */
    public static boolean isGameProcess() {
        ApiChecker.logIfNull(initThread, "RuntimeCheck is not initialized.");
        return gameProcessFlag;
    }
}
