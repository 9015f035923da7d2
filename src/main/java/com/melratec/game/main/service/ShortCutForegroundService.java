package com.melratec.game.main.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.alterel.security.async.AsyncThread;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;

public class ShortCutForegroundService extends Service {

    public static void stop(Context context) {
        Intent intent = new Intent(context, ShortCutForegroundService.class);
        context.stopService(intent);
    }

    public static class ShortCutTempActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder = new Notification.Builder(this);
        Intent activityIntent = new Intent(this, ShortCutTempActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.melratec_launch)
                .setContentText("")
                .setContentTitle("");
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        startForeground(1990, notification);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ShortCutForegroundService.stop(MelraTecApplication.getInstance().getApplicationContext());
            }
        };
        AsyncThread.postDelayedOnMain(runnable);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
