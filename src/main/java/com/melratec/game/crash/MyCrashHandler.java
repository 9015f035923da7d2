/*
 * Captures uncaught Java exceptions, tagged custom exceptions and, below API 16, a logcat tail,
 * and writes each as a text crash report into a log folder after trimming older reports.
 * uncaughtException writes the report through outputCrashLog. That method builds a device, memory
 * and storage header with writeHeader and appends the exception text and a dump key.
 * uncaughtException may then send the key and app details to CrashReporter, and finally passes the
 * exception to the handler that was the default when getInstance first ran. The static dumpKey is
 * shared state: outputCrashLog and notifySoException set it, and uncaughtException reads it right
 * after. getLogDir picks the log folder once, and every later call reuses it.
 */
package com.melratec.game.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.util.DeviceUtil;
import com.alterel.security.util.MemoryUtil;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.PackageUtil;
import com.melratec.game.crash.report.CrashReporter;
import com.melratec.game.security.NetworkUtils;
import com.melratec.game.security.ProcessInfo;
import com.melratec.game.hack.crashanalysis.SMCustomException;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.GlobalPref;
import com.drarivik.log.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ks.cm.antivirus.common.channel.ChannelInfo;
import ks.cm.antivirus.common.util.IoUtils;
import ks.cm.antivirus.common.util.PathUtil;
import ks.cm.antivirus.common.util.ProcessUtil;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    public static String appLogDir;
    private static MyCrashHandler instance;
    /**
     * Handler that was the default when getInstance first created the instance. uncaughtException
     * passes every crash on to it last, so the platform's usual crash handling still runs after
     * the report is written.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    public boolean crashHandled = false;
    /**
     * Folder for crash files. It is chosen on the first getLogDir call and then cached;
     * logDirResolved records that the choice was made, so a later change in storage state does not
     * move it.
     */
    private static String logDir;
    /**
     * Dump key of the most recent report. outputCrashLog and notifySoException set it, and
     * uncaughtException reads it just after outputCrashLog returns.
     */
    private static String dumpKey = "0";
    /**
     * Wall-clock time in milliseconds of the last crash stored to preferences. Because it starts
     * at 0, the first crash in a process is always stored.
     */
    private static long last_bug_carsh_time_ = 0;
    private static boolean logDirResolved = false;

    /**
     * Uses the external minidump folder when external storage is mounted and the folder exists
     * after mkdir; otherwise it uses the app's private log folder. mkdir creates only the last
     * folder, so a missing parent leads to the private fallback.
     */
    public static String getLogDir() {
        if (!logDirResolved) {

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                logDir = MelraTecApplication.getInstance().getDir("log", Context.MODE_PRIVATE) + "/";
            } else {
                String bugLogDir = PathUtil.getExternalDirPath("minidump");
                File dir = new File(bugLogDir);
                dir.mkdir();
                if (dir.exists()) {
                    logDir = bugLogDir;
                } else {
                    logDir = MelraTecApplication.getInstance().getDir("log", Context.MODE_PRIVATE) + "/";
                }
            }

            logDirResolved = true;
        }

        return logDir;
    }

    /**
     * Snapshot of the app details that go into a report header and into CrashReporter.report.
     * buildAppInfo builds a fresh one on each use.
     */
    private final class CrashInfo {
        String versionName;
        int flags = 0;
        String deviceId;
        String channel;

        CrashInfo(String deviceId, String versionName, int flags, String channel) {
            this.deviceId = deviceId;
            this.versionName = versionName;
            this.flags = flags;
            this.channel = channel;
        }
    }

    /**
     * Synchronized lazy singleton. The previous default handler is captured only on the first
     * call, so this must run before the instance is installed as the default handler; otherwise it
     * would capture itself.
     */
    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        return instance;
    }

    /**
     * Deletes each given file and ignores individual failures. A null array, which listCrashFiles
     * returns for an empty or missing folder, does nothing.
     */
    public static void deleteFiles(File[] files) {
        if (files == null) {
            return;
        }

        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Reads the version, Android ID, channel and application flags. The version name splits the
     * version code into four parts: 50123456 gives 5, 501 % 100 = 1, 5012 % 10 = 2 and 3456, so
     * "5.1.2.3456". On any exception the device ID and version name fall back to empty strings,
     * while channel and flags keep whatever was read before the failure.
     */
    private CrashInfo buildAppInfo() {
        int flags = 0;
        String versionName = "";
        String deviceId = "";
        String channel = "";

        try {
            Context ctx = MelraTecApplication.getInstance();

            int version = 0;
            PackageInfo pInfo;
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionCode;
            versionName = String.format("%s.%s.%s.%s", version / 10000000, version / 100000 % 100,
                    version / 10000 % 10, version % 10000);

            deviceId = DeviceUtil.getAndroidId(ctx);

            channel = ChannelInfo.getChannelId();

            ApplicationInfo info = ctx.getApplicationInfo();
            if (info != null) {
                flags = info.flags;
            }
        } catch (Exception e) {
            deviceId = "";
            versionName = "";
        }

        return new CrashInfo(deviceId, versionName, flags, channel);
    }

    /**
     * Keeps at most three crash_ files before a new one is written, so up to four exist
     * afterwards. With five files, indices 3 and 4 are deleted. Ordering is by file name, so the
     * version part is compared before the timestamp.
     */
    private void trimOldCrashFiles() {
        int maxCount = 3;

        File[] files = listCrashFiles("crash_");
        if ((files != null) && (files.length > maxCount)) {
            // listCrashFiles puts the newest first, so the files after the first three go.
            for (int i = maxCount; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Builds crash_<versionName>_<yyyyMMdd_HHmmss>.txt in the log folder and creates the folder if
     * needed; the US locale keeps the digits ASCII. Two reports in the same second get the same
     * name, and the later one overwrites the earlier.
     */
    private String createCrashFilePath() {
        CrashInfo appInfo = buildAppInfo();

        File dir = new File(getLogDir());
        if (!dir.exists()) {
            dir.mkdir();
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US);
        String dateString = formatter.format(new Date());
        return getLogDir() + "crash_" + appInfo.versionName + "_" + dateString + ".txt";
    }

    /**
     * Writes the key=value header: build and device properties (each "unknown" when unset), then
     * language, channel, process and foreground activity, then the memory, storage and timing
     * sections. Each optional group sits in its own try, so one failure drops only that group.
     * Errors in the first block and in the memory and storage sections propagate to the caller.
     */
    private void writeHeader(FileWriter fw, boolean isNativeCrash) throws IOException {
        final MelraTecApplication appContext = MelraTecApplication.getInstance();
        final CrashInfo appInfo = buildAppInfo();

        fw.write("-----infromation----\n");
        fw.write("flavor=intl\n");
        fw.write("me=" + appInfo.versionName + "\ncodeme=" + MelraTecApplication.APP_KEY +
                "\nappflags=" + String.valueOf(appInfo.flags) + "\ndebug=" +
                String.valueOf((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) +
                "\nandroidid=" + appInfo.deviceId + "\nboard=" +
                SystemProperties.get("ro.product.board", "unknown") +
                "\nbootloader=" +
                SystemProperties.get("ro.bootloader", "unknown") +
                "\nbrand=" +
                SystemProperties.get("ro.product.brand", "unknown") +
                "\ncpu_abi=" +
                SystemProperties.get("ro.product.cpu.abi", "unknown") +
                "\ncpu_abi2=" +
                SystemProperties.get("ro.product.cpu.abi2", "unknown") +
                "\ndevice=" + SystemProperties.get("ro.product.device", "unknown") +
                "\ndisplay=" +
                SystemProperties.get("ro.build.display.id", "unknown") +
                "\nfingerprint=" +
                SystemProperties.get("ro.build.fingerprint", "unknown") +
                "\nhardware=" +
                SystemProperties.get("ro.hardware", "unknown") +
                "\nhost=" + SystemProperties.get("ro.build.host", "unknown") +
                "\nid=" + SystemProperties.get("ro.build.id", "unknown") +
                "\nmanufacturer=" +
                SystemProperties.get("ro.product.manufacturer", "unknown") +
                "\nmodel=" + SystemProperties.get("ro.product.model", "unknown") +
                "\nproduct=" + SystemProperties.get("ro.product.name", "unknown") +
                "\nradio=" +
                SystemProperties.get("gsm.version.baseband", "unknown") +
                "\ntags=" +
                SystemProperties.get("ro.build.tags", "unknown") +
                "\ntype=" +
                SystemProperties.get("ro.build.type", "unknown") +
                "\nuser=" + SystemProperties.get("ro.build.user", "unknown") +
                "\ncodename=" +
                SystemProperties.get("ro.build.version.codename", "unknown") +
                "\nincremental=" +
                SystemProperties.get("ro.build.version.incremental", "unknown") +
                "\nrelease=" +
                SystemProperties.get("ro.build.version.release", "unknown") +
                "\nsdk=" +
                SystemProperties.get("ro.build.version.sdk", "unknown") +
                "\nnativefd=" + isNativeCrash);

        try {
            fw.write("\nlanguage=" + NetworkUtils.getLanguage(appContext));
        } catch (Exception e) {
            Log.w("MyCrashHandler", "writeFileHeader: " + e.getMessage());
        }

        try {
            fw.write("\nchannel=" + ChannelInfo.getChannelId());
            fw.write("\nchannel2=" + ChannelInfo.getChannelId2());

        } catch (Exception e) {
            Log.w("MyCrashHandler", "writeFileHeader: " + e.getMessage());
        }

        try {
            // getRunningTasks(1) asks only for the top task. The catch takes Throwable, so any
            // error here drops only the process and activity lines.
            fw.write("\nprocname=" + ProcessInfo.getProcessName(android.os.Process.myPid()));

            ActivityManager am = (ActivityManager) appContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                fw.write(
                        "\nforegact=" + runningTaskInfos.get(0).topActivity);
            }

        } catch (Throwable e) {
            Log.w("MyCrashHandler", "writeFileHeader: " + e.getMessage());
        }

        /** 内存相关 **/
        long totalRamSize = MemoryUtil.getTotalMemory();
        // availMem is in bytes and is divided by 1024 to give KB. The Debug.MemoryInfo PSS and
        // dirty figures describe this process and are already in KB.
        ActivityManager am = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        long freeRamSize = memInfo.availMem / 1024; // kb

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        fw.write("\n\n----Memory Info----");
        fw.write("\nPhysicalMemTotal (KB):" + totalRamSize);
        fw.write("\nPhysicalMemAvail (KB):" + freeRamSize);
        fw.write("\ndalvikPss (KB):" + memoryInfo.dalvikPss);
        fw.write("\nnativePss (KB):" + memoryInfo.nativePss);
        fw.write("\notherPss (KB):" + memoryInfo.otherPss);
        fw.write("\ndalvikPrivateDirty (KB):" + memoryInfo.dalvikPrivateDirty);
        fw.write("\nnativePrivateDirty (KB):" + memoryInfo.nativePrivateDirty);
        fw.write("\notherPrivateDirty (KB):" + memoryInfo.otherPrivateDirty);
        fw.write("\ndalvikSharedDirty (KB):" + memoryInfo.dalvikSharedDirty);
        fw.write("\nnativeSharedDirty (KB):" + memoryInfo.nativeSharedDirty);
        fw.write("\notherSharedDirty (KB):" + memoryInfo.otherSharedDirty);

        /** 存储相关 **/
        StatFs fs;
        // Counts are in blocks of the data partition; multiply by BlockSize for bytes. For
        // example, 1000 available blocks of 4096 bytes is 4,096,000 bytes.
        File pathFile = Environment.getDataDirectory();
        int pid = android.os.Process.myPid();

        if (null != pathFile) {
            fw.write("\n\n----Storage Info----");
            String pathName = pathFile.getAbsolutePath();
            fs = new StatFs(pathName);

            long availCount = fs.getAvailableBlocks();
            long blockCount = fs.getBlockCount();
            long blockSize = fs.getBlockSize();
            long freeCount = fs.getFreeBlocks();

            fw.write("\nAvailableBlocks: " + availCount);
            fw.write("\nBlockCount: " + blockCount);
            fw.write("\nBlockSize: " + blockSize);
            fw.write("\nFreeBlocks: " + freeCount);
        }

        fw.write("\n\n----Ext Info----");
        try {
            fw.write("\nSystemRealTime(s): " + String.valueOf(
                    SystemClock.elapsedRealtime() / 1000));
            // Both readings use elapsedRealtime, so app uptime is the difference from the
            // application's recorded startTime, in whole seconds.
            fw.write("\nAppElapsedTime(s): " + (SystemClock.elapsedRealtime()
                    - MelraTecApplication.getInstance().startTime) / 1000);
            fw.write("\nProcessStartTime: " + (ProcessInfo.getProcessDirListing(pid)));

            long appLastUpateTime = PackageUtil.getLastUpdateTime(MelraTecApplication.getInstance());

            // UpdatedSince is the gap between LastUpdateTime and CrashTime.
            final long curTime = System.currentTimeMillis();
            fw.write("\nLastUpdateTime: " + appLastUpateTime);
            fw.write("\nUpdatedSince: " + (curTime - appLastUpateTime));
            fw.write("\nCrashTime: " + curTime);
            fw.write("\nNetworkAvailable: " + NetworkUtil
                    .isNetworkAvailable(MelraTecApplication.getInstance().getApplicationContext()));

        } catch (Throwable e) {
            Log.w("MyCrashHandler", "writeFileHeader: " + e.getMessage());
        }
    }

    /**
     * Follows getCause to the innermost throwable and returns its trace: for A caused by B caused
     * by C, it returns C's trace. It returns null when t is null.
     */
    private static StackTraceElement[] getRootStackTrace(Throwable t) {
        StackTraceElement[] rootStackTrace = null;
        for (; t != null; t = t.getCause()) {
            rootStackTrace = t.getStackTrace();
        }

        return rootStackTrace;
    }

    /**
     * Writes one report twice: to a timestamped crash file and to logs/last.crash, which is
     * overwritten each time so it holds only the latest crash. Any exception is caught and
     * printed, so reporting never throws back into uncaughtException.
     */
    private void outputCrashLog(Throwable ex, boolean isNativeCrash) {
        try {
            // Stores the crash time to preferences at most once per 10 seconds. A crash 4 seconds
            // after the last stored one leaves both the field and the preference unchanged.
            if (System.currentTimeMillis() - last_bug_carsh_time_ > 10 * 1000) {
                last_bug_carsh_time_ = System.currentTimeMillis();
                GlobalPref.getInstance(0).putLong("last_bug_carsh_time", System.currentTimeMillis());
            }
            trimOldCrashFiles();
        } catch (Exception e) {
            Log.w("MyCrashHandler", "outputCrashLog: " + e.getMessage());
        }

        try {
            //get to dump key
            if (TextUtils.isEmpty(null)) {
                // The key comes from the innermost cause's trace, and "1000" marks a failure to
                // compute it.
                StackTraceElement[] stack = getRootStackTrace(ex);
                try {
                    dumpKey = CrashReporter.computeDumpKey(ex, stack);
                } catch (Exception e) {
                    dumpKey = "1000";
                }
            } else {
                dumpKey = null;
                isNativeCrash = true;
            }

            File crashFile = new File(createCrashFilePath());

            String feedbackFilePath = PathUtil.getExternalDirPath("logs") + "/last.crash";
            File feedbackFile = new File(feedbackFilePath);

            AppLog.info("MyCrashHandler", "feedbackFile = " + feedbackFile.getAbsolutePath());

            FileWriter fw = null;
            FileWriter fwFeedback = null;
            PrintWriter pw = null;
            PrintWriter pwFeedback = null;
            try {
                fw = new FileWriter(crashFile);
                // The parent folders are created first because FileWriter does not create folders.
                try {
                    feedbackFile.getParentFile().mkdirs();
                    fwFeedback = new FileWriter(feedbackFile);
                } catch (IOException e) {
                    // The feedback copy is discarded when its folder cannot be written.
                    fwFeedback = new FileWriter("/dev/null");
                }

                // Each header call rebuilds the app info and reads the clocks again, so time
                // values may differ slightly between the two files.
                writeHeader(fw, isNativeCrash);
                writeHeader(fwFeedback, isNativeCrash);

                fw.write("\n\n----exception localized message----\n");
                fwFeedback.write("\n\n----exception localized message----\n");

                String error_str = ex.getLocalizedMessage();
                if (null != error_str) {
                    fw.write(error_str);
                    fwFeedback.write(error_str);
                }

                fw.write("\n\n----exception stack trace----\n");
                fwFeedback.write("\n\n----exception stack trace----\n");

                // The PrintWriters wrap the same FileWriters, so the stack traces land after the
                // text written directly above.
                pw = new PrintWriter(fw);
                pwFeedback = new PrintWriter(fwFeedback);

                Throwable cause = ex;

                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause.printStackTrace(pwFeedback);

                    // When debug logging is on and the report is flagged native, as custom
                    // exceptions are, each trace is also sent to AppLog.
                    if (AppLog.isDebugEnabled() && isNativeCrash) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw1 = new PrintWriter(sw);
                        cause.printStackTrace(pw1);
                        AppLog.warn("MyCrashHandler", sw.toString());
                    }

                    cause = cause.getCause();

                }
                fw.write("-----dumpkey----");
                fw.write("\ndumpkey=" + dumpKey + "\n\n");
                fwFeedback.write("-----dumpkey----");
                fwFeedback.write("\ndumpkey=" + dumpKey + "\n\n");

            } finally {
                // Closing a PrintWriter also closes its FileWriter, so the later close of that
                // FileWriter has no effect. Each close runs even if writing stopped early.
                IoUtils.closeQuietly(pw);
                IoUtils.closeQuietly(fw);
                IoUtils.closeQuietly(pwFeedback);
                IoUtils.closeQuietly(fwFeedback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the files in the log folder whose names start with prefix, sorted by name in
     * descending order. It returns null, never an empty array, when the folder is missing or
     * nothing matches. Paths are rebuilt from getLogDir plus the name.
     */
    public final File[] listCrashFiles(final String prefix) {
        File dir = new File(getLogDir());
        if (!dir.exists()) {
            return null;
        }

        final String[] children = dir.list(new FilenameFilter() {
            public boolean accept(File dir1, String name) {
                return name.startsWith(prefix);
            }
        });

        if (children == null || children.length == 0) {
            return null;
        }

        Arrays.sort(children, new Comparator() {
            public final int compare(Object first, Object second) {
                String s = (String) first;
                String s1 = (String) second;
                return s1.compareTo(s);
            }
        });

        File[] files = new File[children.length];
        for (int i = 0; i < children.length; i++) {
            files[i] = new File(getLogDir() + children[i]);
        }

        return files;
    }

    /**
     * Wraps the throwable with a tag and writes it as a report marked nativefd=true. It only
     * writes files and updates dumpKey; nothing is sent to CrashReporter and no handler is called.
     */
    public final void reportCustomException(Throwable ex, String tag) {
        ex = new SMCustomException(ex, tag);
        outputCrashLog(ex, true);

    }

    @Override
    public void uncaughtException(Thread aThread, Throwable ex) {
        AppLog.info("MyCrashHandler", "EXCEPTION !!!!!! stack dump begin");

        AppLog.error("MyCrashHandler", ex.getMessage());
        AppLog.info("MyCrashHandler", "EXCEPTION !!!!!! stack dump end");

        if (ex != null) {
            ex.printStackTrace();
        }

        outputCrashLog(ex, false);

        try {
            GlobalPref pref = GlobalPref.getInstance(0);
            // Reporting stays on unless the enable_send_mess preference is set to false.
            boolean send_mess = pref.getBoolean("enable_send_mess", true);
            if (send_mess) {
                boolean isHandleSafePilotUncaught = false;
                // For example, "3012" is skipped, while "1000" or "30" is reported.
                if (dumpKey != null && dumpKey.length() == 4 && dumpKey.startsWith("3")) {
                    isHandleSafePilotUncaught = true;
                }
                // custom dump keys (4 digits starting with "3") are not reported here
                if (isHandleSafePilotUncaught) {
                    AppLog.info("MyCrashHandler", "skip report custom dumpkey.");
                } else {
                    MelraTecApplication app = MelraTecApplication.getInstance();

                    CrashInfo appInfo = buildAppInfo();
                    int pid = android.os.Process.myPid();
                    String procname = "";
                    // The process name falls back to the package's default process name when the
                    // lookup returns empty, throws, or runs out of memory. After an
                    // OutOfMemoryError, a garbage collection is requested first.
                    try {
                        procname = ProcessInfo.getProcessName(pid);
                        if (TextUtils.isEmpty(procname)) {
                            procname = PackageUtil.getDefaultProcessName(app);
                        }
                    } catch (Exception e) {
                        procname = PackageUtil.getDefaultProcessName(app);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        procname = PackageUtil.getDefaultProcessName(app);
                    }

                    CrashReporter.report(dumpKey, PackageUtil.getDefaultProcessName(app), appInfo.versionName,
                            procname, appInfo.versionName, appInfo.deviceId, appInfo.channel);
                }
            }
        } catch (Exception e) {
            Log.w("MyCrashHandler", "CheckOnlineSolution: " + e.getMessage());
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(aThread, ex);
        }
    }

    @Keep
    public static void notifySoException() {
        new RuntimeException("=====Current Thread Stack Trace====").printStackTrace();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return;
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(
                    new String[] {
                            "logcat", "-d", "-v", "threadtime",
                            "-b", "main", "*:W"
                    });
        } catch (IOException e) {
            AppLog.error("notifySoException", "notifySoException getRuntime ");
            e.printStackTrace();
            ProcessUtil.destroy(process);
            return;
        }

        if (process == null) {
            Log.e("", "notifySoException logcat error ");
            ProcessUtil.destroy(process);
            return;
        }

        try {
            List<String> lastLines = new ArrayList<String>();
            List<String> firstLines = new ArrayList<String>();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder out = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                lastLines.add(line);
                if (lastLines.size() > 80) {
                    firstLines.clear();
                    firstLines.addAll(lastLines);
                    lastLines.clear();
                }
            }
            if (firstLines.size() > 0) {
                for (String it : firstLines) {
                    out.append(it);
                    out.append("\n");
                }
            }
            if (lastLines.size() > 0) {
                for (String it : lastLines) {
                    out.append(it);
                    out.append("\n");
                }
            }
            lastLines.clear();
            firstLines.clear();
            MyCrashHandler handler = MyCrashHandler.getInstance();
            String error_str = out.toString();
            FileWriter fw = null;
            try {
                GlobalPref pref = GlobalPref.getInstance(0);
                // 保存 最后一次uncaught exception时间
                try {
                    pref.putLong("last_bug_carsh_time",
                            System.currentTimeMillis());
                } catch (AssertionError e1) {
                    Log.w("MyCrashHandler", "outputJniCrashLog: " + e1.getMessage());
                }

                // Uses the same trimming, naming and header as outputCrashLog, with
                // nativefd=false.
                handler.trimOldCrashFiles();
                File crashFile = new File(handler.createCrashFilePath());
                fw = new FileWriter(crashFile);
                handler.writeHeader(fw, false);
                fw.write("\r\n----exception logcat content----\n");
                fw.write(error_str);

                AppLog.info("MyCrashHandler", error_str);

                // dumpKey becomes "2000" whether or not the file write succeeds.
                dumpKey = "2000";

                fw.write("-----dumpkey----");
                fw.write("\ndumpkey=" + dumpKey + "\n\n");

            } catch (Exception e) {
                dumpKey = "2000";
            } finally {
                IoUtils.closeQuietly(fw);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
            ProcessUtil.destroy(process);
        }
    }
}
