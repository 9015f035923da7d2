/*
 * Bound service that gives every binding client the single GamePlayingServer, and returns
 * START_NOT_STICKY so the system does not recreate it after a kill.
 */
package com.melratec.game.main.game.playing.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GamePlayingService extends Service {
    @Override public IBinder onBind(Intent intent) {
        return GamePlayingServer.getInstance();
    }


    /**
     * @see Service#START_STICKY
     * @see Service#START_NOT_STICKY
     * @see Service#START_REDELIVER_INTENT
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
