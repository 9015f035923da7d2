package com.melratec.game.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.melratec.game.crash.MyCrashHandler;

public class TransformService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("default_channelId", "default", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "default_channelId").build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent target = intent.getParcelableExtra("extra_transform_intent");
            if (target != null){
                try {
                    startService(target);
                } catch (IllegalStateException e) {
                    String tag = "TransformService error, isBackground: " + ForegroundServiceHelper.isAppInForeground(this);
                    MyCrashHandler.getInstance().reportCustomException(e, tag);
                }
            }
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
