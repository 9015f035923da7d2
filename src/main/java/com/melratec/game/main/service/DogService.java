package com.melratec.game.main.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alterel.security.CmsBaseReceiver;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.holder.SingletonHolder;
import com.melratec.game.security.NetworkUtils;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.Calendar;

public class DogService extends Service {
    private final String tag = "DogService";
    private CmsBaseReceiver timeTickReceiver = new CmsBaseReceiver() {
        @Override
        protected void onHandleAsync(Context context, Intent intent) {
            if (null == SingletonHolder.instance) {
                SingletonHolder.instance = new SingletonHolder();
            }
            AppLog.debug("TimeTick", "time: " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE));
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logToFile(tag, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logToFile(tag, "onStartCommand");
        if (intent != null && intent.hasExtra("extra_download")) {
            final String downloadURL = intent.getStringExtra("download_url");
            intent.getStringExtra("save_path");
            final String fileMd5 = intent.getStringExtra("download_md5");

            ApkUpgrader apkUpgrader = new ApkUpgrader();
            apkUpgrader.listener = new ApkUpgrader.UpgradeDownloadListener(apkUpgrader.notifications, fileMd5);
            FileDownloader.getImpl();
            // download into the upgrader's directory, file named after the URL
            apkUpgrader.downloadId = FileDownloader.getImpl().create(downloadURL).setPath(ApkUpgrader.apkDir + File.separator + FileDownloadUtils.generateFileName(downloadURL), false).setListener(apkUpgrader.listener).start();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        AppLog.logToFile(tag, "onCreate");
        try {
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(timeTickReceiver, intentFilter);
        } catch (Throwable t) {
            AppLog.debug(tag, "failed to register time tick receiver:" + t.getMessage());
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLog.logToFile(tag, "onDestroy");
        try {
            unregisterReceiver(timeTickReceiver);
        } catch (Throwable t) {
            AppLog.debug(tag, "failed to unregister time tick receiver:" + t.getMessage());
        }

        DogServiceController.reset();
        DogServiceController.getInstance().startSelfRepair();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLog.logToFile(tag, "onTaskRemoved");
        Intent myIntent = new Intent(this, KeepForegroundActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NetworkUtils.canHandleIntent(MelraTecApplication.getInstance(), myIntent);
    }
}
