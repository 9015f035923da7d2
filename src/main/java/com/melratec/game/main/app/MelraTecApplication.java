/*
 * Application subclass that sets up process-wide state before any component runs.
 * attachBaseContext works out which process this is through ProcessType and installs the crash
 * handler. onCreate then uses that process type to pick which module ids ModuleLauncher runs. The
 * static instance is set in the constructor, and ProcessType, AppContextSource, the TraceTask
 * modules and startServices all read it to reach the application.
 */
package com.melratec.game.main.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.main.service.DogServiceController;
import com.melratec.game.security.PackageInfoLoader;
import com.melratec.game.security.ProcessInfo;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.FileDownloader;
import app.sdk.SdkFlags;

import java.util.Locale;

public class MelraTecApplication extends MultiDexApplication {

    /**
     * Set in the constructor, so it is already non-null when the framework calls
     * attachBaseContext; getInstance and startServices depend on that.
     */
    private static MelraTecApplication instance;

    public static final String TAG = "MelraTecApplication";
    public static final String APP_KEY = "20222006";

    /**
     * Bound to the main looper in attachBaseContext, so it is null if read before that call.
     */
    public Handler mainHandler;
    private String processName;
    private ModuleLauncher moduleLauncher;

    private Locale locale = null;

    /**
     * Elapsed-realtime reading taken in the constructor, the earliest point this class sees, so
     * later readings minus it give the time since the application object was built.
     */
    public long startTime;

    public MelraTecApplication() {
        instance = this;
        startTime = SystemClock.elapsedRealtime();
    }

    public static MelraTecApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mainHandler = new Handler(base.getMainLooper());
        // The process name drives everything process-specific: ProcessType.initialize turns it
        // into a flag, and the module switch in onCreate reads that flag.
        processName = ProcessInfo.getCurrentProcessName(this);
        AppLog.info(TAG, "process init : " + processName);
        //这行代码必须在application最开始处执行
        ProcessType.initialize(processName);

        // The crashHandled flag stops the default handler from being installed twice.
        MyCrashHandler ourself = MyCrashHandler.getInstance();
        if (!ourself.crashHandled) {
            ourself.crashHandled = true;
            Thread.setDefaultUncaughtExceptionHandler(ourself);
            try {
                ComponentName myInfo = new ComponentName(this, getClass());
                PackageInfo packageInfo = PackageInfoLoader.getInstance()
                        .getPackageInfo(myInfo.getPackageName());
                // The log directory name is versionName(versionCode), for example versionName 2.1
                // and versionCode 21 give 2.1(21); if the package lookup fails it is left null.
                MyCrashHandler.appLogDir = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                MyCrashHandler.appLogDir = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // StrictMode 用来测试主线程的严格模式
        if (SdkFlags.verbose) {
            // Only when SdkFlags.verbose is set. Thread violations are logged, flashed and shown
            // as a dialog, while VM leaks are logged and then end the process through
            // penaltyDeath.
            StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder()
                    .detectCustomSlowCalls()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyDialog()
                    .penaltyLog()
                    .penaltyFlashScreen();
            StrictMode.setThreadPolicy(builder.build());
            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath();
            StrictMode.setVmPolicy(vmBuilder.build());
        }

        // Set up before modules launch because ServiceProcessOnly calls FileDownloader.getImpl()
        // and binds its service.
        FileDownloader.setup(this);

        // Reuses an existing launcher, so its ModuleRegistry is built once per application object.
        if (moduleLauncher == null) {
            moduleLauncher = new ModuleLauncher();
        }
        ModuleLauncher launcher = moduleLauncher;
        int[] modules;
        // 按进程类型选择要启动的模块
        switch (ProcessType.getProcessType()) {
            // Type 1 is the main process and 2 the dog process. Game (3), downloader (4) and
            // unrecognised processes (-1) fall to the default and run only module 31.
            case 1:
                modules = launcher.primaryModules;
                break;
            case 2:
                modules = launcher.secondaryModules;
                break;
            default:
                modules = launcher.minimalModules;
                break;
        }
        // Runs the ids in array order, so in the main process 31 runs, then 38, then 11.
        launcher.launch(modules);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ScreenUtil is cleared and then initialised again with the application, so each
        // configuration change, such as a rotation, leads to a fresh init.
        ScreenUtil.reset();
        ScreenUtil.init(this);
    }

    //启动服务
    public static void startServices() {
        // Reads the static instance, so it must only be called once the application object exists;
        // the dog service is started with the application context.
        DogServiceController.getInstance().start(instance.getApplicationContext());
    }
}
