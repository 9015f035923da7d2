/*
 * Reports analytics records. Each report call goes to a background pool whose threads block in
 * beforeExecute until initAsync has finished. reportBatch then applies the usage switch, appends
 * shared device and channel parameters plus event time and network type, builds a byte payload and
 * passes it to the reporter. Records reported before initialization completes are parked in
 * PendingDataQueue and replayed when the init worker flushes it. The static lock guards the init
 * flags and the parameter concatenation, and its notifyAll wakes waiting pool threads. start sets
 * a seven-day cache limit that stop uses to delete aged cache files, while flush registers
 * broadcast receivers and a one-minute alarm.
 */
package com.melratec.game.infoc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.sdk.GameSdk;
import kinfoc.data.builder.DataBuilder;
import com.alterel.security.alarm.AlarmHelper;
import com.alterel.security.async.AsyncThread;
import com.alterel.security.util.DeviceUtil;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.PackageUtil;
import com.alterel.security.util.SerialUtil;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.page.main.adapter.PermissionManager;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.security.NetworkUtils;
import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.channel.ChannelInfo;
import ks.cm.antivirus.common.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Infoc 上报的实现类，未初始化完成前的数据先缓存，初始化完成后再上报
 */
public final class InfocClient extends Infoc {

    private static final String TAG = "KInfoc";

    private Context context = null;

    private static final Object lock = new Object();
    private int productId = 0;
    /**
     * Set by the first initAsync call so that every later call returns at once; read and written
     * only under lock.
     */
    private static boolean initStarted = false;
    /**
     * Becomes true only when the init thread finishes. While it is false, reportBatch queues
     * records instead of building them, and pool threads wait in beforeExecute.
     */
    private static boolean initDone = false;

    /**
     * Holds the files-directory path from PathUtil, which also feeds ControlFile; reportBatch
     * refuses to report while it is null.
     */
    private String channelId = null;
    /**
     * Channel id used for the current commonParams; refreshParams rebuilds the parameters when
     * ChannelInfo returns a different id.
     */
    private String channel = null;
    private String commonParams = null;
    private InfocReporter reporter = null;
    private ThreadPoolExecutor reportExecutor;
    /**
     * MCC captured by the last buildCommonParams call, null included, so refreshParams can detect
     * a change.
     */
    private static String lastMcc = "";
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed client.
     */
    private static volatile Infoc instance = null;
    private ControlFile infocConfig = null;

    /**
     * Only the first call in a process starts the worker. The worker may copy the two asset files,
     * then marks init done and wakes blocked report threads.
     */
    static void initAsync(final Context context, final String infocVersion) {
        synchronized (lock) {
            if (initStarted) {
                return;
            }
            initStarted = true;
        }

        Thread workingThread = new Thread() {
            @Override
            public void run() {
                // Only when ProcessType.isDogProcess holds are the asset files refreshed;
                // otherwise the worker goes straight to marking init done.
                if (ProcessType.isDogProcess()) {
                    // Comparing against the stored kinfoc_version makes the copy happen once per
                    // version. The version is saved only after both copies, so an empty files path
                    // leaves it unsaved and the check repeats next time.
                    if (context != null && !infocVersion.equals(
                            GlobalPref.getInstance(0).getString("kinfoc_version", ""))) {

                        String strCacheRoot = PathUtil.getFilesDirPath(context);

                        AppLog.info(TAG, "checkInfoFile " + strCacheRoot);

                        if (!TextUtils.isEmpty(strCacheRoot)) {
                            String preInstallDataPath = strCacheRoot + File.separatorChar + "kfmt.dat";
                            AssetCopier.copyAssetFile(context, "kfmt.dat", preInstallDataPath);

                            preInstallDataPath = strCacheRoot + File.separatorChar + "kctrl.dat";
                            AssetCopier.copyAssetFile(context, "kctrl.dat", preInstallDataPath);

                            GlobalPref.getInstance(0).writeValue("kinfoc_version", infocVersion);
                        }
                    }
                }

                // initDone is set under the lock before notifyAll, so a pool thread either sees
                // true or is already waiting and gets woken. flushAsync replays the records that
                // reportBatch queued before this point.
                synchronized (lock) {
                    initDone = true;
                    PendingDataQueue.getInstance().flushAsync();
                    lock.notifyAll();
                }
            }
        };
        workingThread.setName("KInfocClient:init");
        workingThread.start();
    }

    /**
     * KInfocClient的构造函数，只通过getInstance()调用
     */
    InfocClient() {

        AppLog.info(TAG, "KInfocClient create begin");
        // With a null application context everything below is skipped and reporter stays null, so
        // start, stop and flush then do nothing.
        context = MelraTecApplication.getInstance().getApplicationContext();

        if (context != null) {
            channelId = PathUtil.getFilesDirPath(context);

            refreshParams();

            infocConfig = new ControlFile(context, channelId);
            // Without a ready control file the product id falls back to 0.
            if (infocConfig.ready) {
                productId = infocConfig.file.getInt("common", "product");
            } else {
                productId = 0;
            }

            reportExecutor = new ReportExecutor(TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            reporter = new InfocReporter(context, infocConfig, reportExecutor);

            // DataBuilder gets the context here, before any reportBatch call can reach buildData.
            DataBuilder.getInstance().context = context;
        }

        AppLog.info(TAG, "KInfocClient create end");
    }

    /**
     * Rebuilds commonParams in three cases: the channel id changed, the MCC differs from the one
     * last built, or READ_PHONE_STATE is held for the first time. That last case is recorded in
     * has_refresh_imei_to_infoc so it triggers only once, letting the device id be read again
     * after the permission arrives.
     */
    private void refreshParams() {
        // On the first call channel is null, so equals is false and the parameters get built.
        if (!ChannelInfo.getChannelId().equals(channel)) {
            channel = ChannelInfo.getChannelId();
            commonParams = buildCommonParams(context);
        }
        String currentMcc = DeviceUtil.getMcc(MelraTecApplication.getInstance());
        // buildCommonParams updates lastMcc, so after a rebuild this check stays false until the
        // MCC changes again.
        if (!TextUtils.equals(lastMcc, currentMcc)) {
            commonParams = buildCommonParams(context);
        }
        boolean hasPhoneStateLimit = PermissionManager.getInstance()
                .hasPermission("android.permission.READ_PHONE_STATE");
        boolean hasUploadPhoneState = GlobalPref.getInstance(0)
                .getBoolean("has_refresh_imei_to_infoc", false);

        if (!hasUploadPhoneState && hasPhoneStateLimit) {

            GlobalPref.getInstance(0).putBoolean("has_refresh_imei_to_infoc", true);
            commonParams = buildCommonParams(context);

        }
    }

    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null,
     * and the second check stops two racing threads from both constructing.
     */
    public static Infoc getInstance() {

        if (instance == null) {

            synchronized (Infoc.class) {
                if (instance == null) {
                    instance = new InfocClient();
                }
            }

        }
        return instance;
    }

    /**
     * Returns an ampersand-joined key=value string, starting like xaid=…&mcc=…&ver=20222006&cn=….
     * Values are appended without URL encoding.
     */
    static private String buildCommonParams(Context context) {

        StringBuilder hiiidoSta = new StringBuilder();

        hiiidoSta.append("xaid=");
        hiiidoSta.append(DeviceUtil.getXaid(context));
        hiiidoSta.append("&mcc=");
        String currentMcc = DeviceUtil.getMcc(MelraTecApplication.getInstance().getApplicationContext());
        // A null MCC is written as 99999, but lastMcc below keeps the raw null.
        hiiidoSta.append(currentMcc != null ? currentMcc : "99999");
        lastMcc = currentMcc;
        hiiidoSta.append("&ver=");
        hiiidoSta.append(20222006);

        hiiidoSta.append("&cn=");
        hiiidoSta.append(ChannelInfo.getChannelId());

        hiiidoSta.append("&cn2=");
        hiiidoSta.append(ChannelInfo.getChannelId2());

        hiiidoSta.append("&cl=");
        String lang = null;
        final GameSdk SDK = GameSdk.getInstance();
        final Context appContext = SDK.appContext;
        // Language comes from GameSdk's appContext, not the context argument. A missing context,
        // configuration or locale leaves cl empty, otherwise it reads like en-US.
        Resources res = appContext != null ? appContext.getResources() : null;
        Configuration config = res != null ? res.getConfiguration() : null;
        if (config != null && config.locale != null) {
            lang = config.locale.getLanguage() + "-" + config.locale.getCountry();
        }
        hiiidoSta.append(lang != null ? lang : "");

        final int sdkVer = Build.VERSION.SDK_INT;
        hiiidoSta.append("&apilevel=" + sdkVer);
        hiiidoSta.append("&brand=" + Build.BRAND);
        hiiidoSta.append("&model=" + Build.MODEL);
        hiiidoSta.append("&nettype=" + (int) NetworkUtil.getNetworkTypeCode(context));
        hiiidoSta.append("&mnc=" + DeviceUtil.getMnc(context));

        final boolean rom = PackageUtil.isSystemApp(context.getPackageName());
        hiiidoSta.append("&rom=" + (rom ? 1 : 0));
        // prodid is written as the literal 0, not the productId read from the control file.
        hiiidoSta.append("&prodid=" + 0);
        hiiidoSta.append("&pkgname=" + context.getPackageName());
        hiiidoSta.append("&local_time=" + DeviceUtil.getLocalTime());
        hiiidoSta.append("&rom_type=" + DeviceUtil.getRomInfo().type);
        hiiidoSta.append("&rom_ver=" + DeviceUtil.getRomInfo().version);
        hiiidoSta.append("&root=" + String.valueOf(DeviceUtil.isRooted()));
        hiiidoSta.append("&serial=" + SerialUtil.getSerial());
        // buildid is sent with an empty value.
        hiiidoSta.append("&buildid=");
        hiiidoSta.append("&imei=");
        hiiidoSta.append(DeviceUtil.getDeviceId(context));

        return hiiidoSta.toString();
    }

    // 实现
    @Override
    protected boolean reportBatch(String tableName, String strData, List<String> listData,
                                  boolean isDirect) {

        // Non-direct reports obey the is_post_usage switch, which defaults to on; direct reports
        // skip this check.
        if (!isDirect && !GlobalPref.getInstance(0).getBoolean("is_post_usage", true)) {
            return false;
        }

        byte[] data = null;
        synchronized (lock) {
            // Before init only tableName and strData are queued; listData is not kept, and the
            // call returns false.
            if (!initDone) {
                PendingDataQueue.getInstance().enqueue(tableName, strData);
                AppLog.info(TAG, "not inited, " + tableName + ", data: " + strData);

                return false;
            }
        }

        // Runs outside the lock, so the parameters may be rebuilt on any report thread.
        refreshParams();

        // A missing table, a missing payload (both strData and listData null), or no common params
        // or files path makes the call log and return false.
        if (tableName == null || (strData == null && listData == null) || commonParams == null
                || channelId == null) {
            AppLog.info(TAG,
                    "[ERROR] getData fail due to invalid param, " + tableName + ", data: "
                            + strData);
            return false;
        }

        synchronized (lock) {
            // event_time is in whole seconds: 12345678 ms becomes 12345.
            String eventParams = commonParams + "&event_time=" + (System.currentTimeMillis() / 1000);
            String fullParams = eventParams + "&network_public=" + NetworkUtils.getNetworkType();
            // In debug mode an exception from buildData reaches the caller. Otherwise it goes to
            // the crash handler with the table, data and params (without network_public), and the
            // record is dropped.
            if (AppLog.isDebugEnabled()) {
                data = DataBuilder.getInstance()
                        .buildData(tableName, strData, listData, fullParams);
            } else {
                try {
                    data = DataBuilder.getInstance()
                            .buildData(tableName, strData, listData, fullParams);
                } catch (Exception e) {
                    MyCrashHandler crashHandler = MyCrashHandler.getInstance();
                    crashHandler.reportCustomException(e,
                            tableName + " " + strData + " " + eventParams);
                    data = null;
                }
            }
        }

        if (data == null) {
            //								失败的情况直接返回
            final boolean isDebugEnabled = AppLog.isDebugEnabled();
            // Debug mode turns a null payload into an IllegalStateException; release mode just
            // returns false.
            if (isDebugEnabled) {
                throw new IllegalStateException(
                        "KInfocClient.getData return null, table name: " + tableName + ", data: "
                                + strData);
            }

            return false;
        }

        final boolean isDebugEnabled = AppLog.isDebugEnabled();
        if (isDebugEnabled) {
            AppLog.info(TAG,
                    "getData success, " + tableName + ", data: " + strData + ", size: "
                            + String.valueOf(data.length));
        }

        // Sending, caching and retrying are left to InfocReporter; the trailing 0L is passed
        // as-is.
        reporter.postData(data, tableName, isDirect, 0L);
        return true;
    }

    @Override
    public void start() {

        if (reporter != null) {
            // stop reads this limit; a value of 0 or below disables its cleanup.
            reporter.maxCacheDays = 7L;
        }
    }

    /**
     * Deletes files in cacheRoot/infoc whose timestamp is at least maxCacheDays days old. Any
     * Throwable is caught, so a failure only ends the scan.
     */
    @Override
    public void stop() {
        try {
            if (reporter != null) {
                InfocReporter infocReporter = reporter;
                if (infocReporter.context != null) {
                    AppLog.debug(TAG, "check cleanInvalidCacheFiles ");
                    if (infocReporter.cacheRoot == null) {
                        // The cache root is resolved lazily, and cleanup is skipped when it stays
                        // null or empty.
                        infocReporter.cacheRoot = infocReporter.getCacheRoot(infocReporter.context);
                    }
                    if (infocReporter.cacheRoot == null || infocReporter.cacheRoot.length() <= 0) {
                        return;
                    }
                    String infocDir = infocReporter.cacheRoot + File.separatorChar + "infoc"
                            + File.separatorChar;
                    File[] files = new File(infocDir).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            String name = file.getName();
                            // 文件名最后一个 '_' 之后、四位扩展名之前是时间
                            int index = name.lastIndexOf('_');
                            if (index != -1) {
                                // The timestamp sits between the last underscore and a
                                // four-character extension: for abc_1234.dat, index is 3 and
                                // substring(4, 8) yields 1234.
                                String timeText = name.substring(index + 1, name.length() - 4);
                                long time;
                                try {
                                    time = Long.parseLong(timeText);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    // An unparsable timestamp falls back to time 0.
                                    time = 0L;
                                }
                                if (infocReporter.maxCacheDays > 0L
                                        && InfocReporter.daysSince(time) >= infocReporter.maxCacheDays) {
                                    file.delete();
                                    AppLog.warn(TAG, "Remove out of date cache " + name);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers four receivers (connectivity change, power connected, Wi-Fi state, and a custom
     * timer action) and schedules that timer broadcast through AlarmHelper. An exception stops any
     * remaining registrations and is only printed.
     */
    @Override
    public void flush() {
        if (reporter != null) {
            InfocReporter infocReporter = reporter;
            if (infocReporter.context != null) {
                try {
                    infocReporter.connectivityFilter = new IntentFilter();
                    infocReporter.connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    infocReporter.context.registerReceiver(infocReporter.connectivityReceiver,
                            infocReporter.connectivityFilter);
                    infocReporter.powerFilter = new IntentFilter();
                    infocReporter.powerFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
                    infocReporter.context.registerReceiver(infocReporter.powerReceiver,
                            infocReporter.powerFilter);
                    infocReporter.wifiFilter = new IntentFilter();
                    infocReporter.wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
                    infocReporter.context.registerReceiver(infocReporter.wifiReceiver,
                            infocReporter.wifiFilter);
                    infocReporter.timerFilter = new IntentFilter();
                    infocReporter.timerFilter.addAction("com.melratec.common.kinfoc.ActivityTimer");
                    infocReporter.context.registerReceiver(infocReporter.activityTimerReceiver,
                            infocReporter.timerFilter);
                    infocReporter.timerIntent = new Intent();
                    infocReporter.timerIntent.setAction("com.melratec.common.kinfoc.ActivityTimer");
                    infocReporter.timerPendingIntent = PendingIntent.getBroadcast(infocReporter.context, 0,
                            infocReporter.timerIntent, 0);
                    // The alarm fires 60000 ms, one minute, after now and broadcasts the timer
                    // action to activityTimerReceiver.
                    long triggerTime = System.currentTimeMillis() + 60000L;
                    AlarmHelper.setAlarm(infocReporter.context, triggerTime,
                            infocReporter.timerPendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 工具函数
    private static void printFormatLog(String tableName, String data) {
        // Logs each key=value pair on its own line under a per-table tag. For a=1&b it logs a = 1,
        // then names[1] fails for b, which shows a toast naming the table and logs the raw data.
        // For a=b=c only b is shown as the value.
        String tag = "Infoc_fmt_" + tableName;
        Log.i(tag, "=============================================================");
        String params[] = data.split("&");

        try {
            String names[];
            for (String param : params) {
                names = param.split("=");
                Log.i(tag, "|   " + names[0] + " = " + names[1]);
            }
        } catch (Exception e) {
            ToastManager.showText("埋点异常: " + tableName);
            Log.e(tag, tableName + ": " + data);
        }
        Log.i(tag, "=============================================================");
    }

    // 外发接口
    @Override
    public void report(String tableName, String data) {
        // Plain reports are non-direct, so they obey the is_post_usage switch.
        this.reportWithCallback(tableName, data, false, null);
    }

    /**
     * Hands reportBatch to the report pool and returns before the record is built, discarding its
     * result. A separate async post prints the debug view of the data.
     */
    @Override
    public void reportWithCallback(final String tableName, final String data, final boolean isDirect,
                                   final SendListener listener) {

        try {
            final List<String> listData = null;
            reportExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    reportBatch(tableName, data, null, isDirect);
                }
            });

            // Logcat视窗
            AsyncThread.getBaseInfocAsync().post(new Runnable() {
                public void run() {

                    final boolean isDebugMode = AppLog.isDebugEnabled();
                    if (isDebugMode && null != data) {
                        AppLog.info("KInfocClientImpl_Pre",
                                "tableName: " + tableName + " data : " + data);
                        printFormatLog(tableName, data);
                    } else if (isDebugMode && null != listData) {
                        for (String fs : listData) {
                            AppLog.info("KInfocClientImpl_Pre",
                                    "Merge report tableName: " + tableName + " data : " + fs);
                        }
                    }
                }
            });

        } catch (Exception e) {
            //线程池已经关闭
        }
    }

    /**
     * Runs report tasks on background-priority threads and holds each task in beforeExecute until
     * initialization is done.
     */
    final class ReportExecutor extends ThreadPoolExecutor {
        public ReportExecutor(TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            // With core size 0 and an unbounded queue, ThreadPoolExecutor adds a worker only when
            // none is running. Tasks therefore run one at a time in submission order, and an idle
            // worker exits after 20000 ms.
            super(0, 10, 20000, unit, workQueue, new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            runnable.run();
                        }
                    }, "KInfocClient:reportThread");
                }
            });
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);

            // The check and wait happen under lock, so the init thread's notifyAll cannot slip in
            // between. If interrupted, the task still runs, reportBatch sees initDone false, and
            // the record is queued.
            synchronized (lock) {
                if (!initDone) {
                    try {
                        AppLog.info(TAG, "wait init begin");
                        // wait releases lock while blocked, which lets the init thread acquire it
                        // to set initDone.
                        lock.wait();
                        AppLog.info(TAG, "wait init end");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
