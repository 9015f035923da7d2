package com.melratec.game.main.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.melratec.game.main.app.MelraTecApplication;

public final class DogServiceController {
    private static volatile DogServiceController instance;
    private volatile boolean started = false;
    private volatile boolean repairScheduled = false;

    public static synchronized DogServiceController getInstance() {
        if (null == instance) {
            instance = new DogServiceController();
        }

        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private synchronized boolean startDogService(Context context) {
        if (started) {
            return false;
        }
        // start DogService
        Intent i = new Intent(context, DogService.class);
        i.putExtra("extra_srv_caller", 1);
        try {
            ForegroundServiceHelper.startServiceCompat(context, i);
        } catch (SecurityException e) {
            return false;
        }
        started = true;
        return true;
    }

    public final synchronized void start(Context context) {
        startDogService(context);
    }

    public final synchronized void startSelfRepair() {
        if (!repairScheduled) {
            repairScheduled = true;
            (new SelfRepairThread()).start(); // self-repair
        }
    }

    private final class SelfRepairThread extends Thread {
        public SelfRepairThread() {
            super.setName("DogServiceCtrl:SelfRepairThread");
        }

        @Override
        public final void run() {
            final Context context = MelraTecApplication.getInstance().getApplicationContext();
            try {
                Intent i = new Intent(context, DogService.class);
                i.putExtra("extra_srv_caller", 1);
                ComponentName name = ForegroundServiceHelper.startServiceCompat(context, i);
                if (name == null) {
                    // retry a few times, waiting between attempts
                    for (int idx = 0; idx < 5; ++idx) {
                        try {
                            name = ForegroundServiceHelper.startServiceCompat(context, i);
                        } catch (SecurityException e) {
                            name = null;
                        }
                        if (null != name) {
                            break;
                        }
                        SystemClock.sleep(2000L);
                    }
                }
            } catch (Exception e) {
                ;
            }
            repairScheduled = false;
        }
    }
}
