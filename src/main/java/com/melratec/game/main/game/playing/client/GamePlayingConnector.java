/*
 * Main-process client for the game-playing service: it binds GamePlayingService, keeps its
 * IClientToGame proxy and hands it a local GameClientStub so the game process can call back.
 * Connection state is the pair gameService and serverBound; the service counts as valid only when
 * both are set, and disconnect or binder death clear the flag. Callers queue their IPC through
 * runWhenConnected, which runs the task at once or binds and then polls every 100 ms on a new
 * thread. The queued tasks register the callback again before their remote call, and
 * RemoteExceptions are printed and swallowed.
 */
package com.melratec.game.main.game.playing.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.game.playing.ipc.IClientToGame;
import com.melratec.game.main.game.playing.ipc.IGameToClient;
import com.melratec.game.main.game.playing.server.GamePlayingService;
import com.drarivik.log.AppLog;

public class GamePlayingConnector implements IBinder.DeathRecipient {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile GamePlayingConnector INSTANCE;
    /**
     * Local binder given to the game service so that it can call back into this process.
     */
    IGameToClient callback;
    IClientToGame gameService;
    public ServiceConnection serviceConnection;
    /**
     * In this class it is set true only after onServiceConnected gets a non-null proxy, and it is
     * cleared on disconnect or binder death.
     */
    public boolean serverBound = false;

    /**
     * Outside the main process the constructor throws, so getInstance throws there as well and
     * INSTANCE stays null.
     */
    private GamePlayingConnector() {
        if (ProcessType.isMainProcess()) {
            this.callback = new GameClientStub();
            return;
        }
        throw new RuntimeException("Must run on main process....");
    }

    public static GamePlayingConnector getInstance() {
        if (INSTANCE == null) {
            synchronized (GamePlayingConnector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GamePlayingConnector();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Does nothing while the server is valid. Each call otherwise unbinds the stored connection
     * and binds again with a fresh connection object, which replaces it.
     */
    public final void bindGameService() {
        if (!isServerValid()) {
            AppLog.info("GamePlaying", "connect now");
            Intent intent = new Intent(MelraTecApplication.getInstance().getApplicationContext(), GamePlayingService.class);
            // Unbinding the old connection first keeps a single connection bound; errors, such as
            // a connection that was never registered, are caught and printed.
            if (this.serviceConnection != null) {
                try {
                    MelraTecApplication.getInstance().getApplicationContext().unbindService(this.serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.serviceConnection = new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder service) {
                    AppLog.error("GamePlaying", "onServiceConnected " + Thread.currentThread().getName());
                    // The new proxy is stored even when it is null, but in that case serverBound
                    // is left unchanged.
                    GamePlayingConnector.this.gameService = IClientToGame.Stub.asInterface(service);
                    if (GamePlayingConnector.this.gameService != null) {
                        if (GamePlayingConnector.this.gameService != null) {
                            try {
                                GamePlayingConnector.this.gameService.registerCallback(GamePlayingConnector.this.callback);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        GamePlayingConnector.this.serverBound = true;
                    }
                    try {
                        // The death link targets the singleton, so binderDied clears serverBound
                        // when the game process dies; gameService keeps the dead proxy, so
                        // isServerValid stays false until a new connection arrives.
                        service.linkToDeath(GamePlayingConnector.getInstance(), 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onServiceDisconnected(ComponentName name) {
                    AppLog.error("GamePlaying", "onServiceDisconnected");
                    // The old proxy is not cleared; validity depends on this flag alone.
                    GamePlayingConnector.this.serverBound = false;
                }
            };
            try {
                // BIND_AUTO_CREATE starts the service if it is not running, and the connection
                // arrives later, asynchronously, through onServiceConnected on the main thread.
                MelraTecApplication.getInstance().getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean isServerValid() {
        boolean valid;
        // Both the proxy and the flag must be set; for example, a proxy left over after binderDied
        // still gives false.
        if (this.gameService == null || !this.serverBound) {
            valid = false;
        } else {
            valid = true;
        }
        AppLog.debug("GamePlaying", "checkServerValid " + valid);
        return valid;
    }

    // When the service is not bound yet, binds it and polls on a background thread before running the task.
    public final void runWhenConnected(final Runnable task) {
        if (!isServerValid()) {
            bindGameService();
            // The wait runs on its own thread because the connection callback is delivered on the
            // main thread, which must stay free to receive it. The loop has no time limit, and the
            // task then runs on this thread rather than on the caller's thread.
            new Thread("Remote_Shoot_Thread") {
                @Override
                public final void run() {
                    while (!GamePlayingConnector.this.isServerValid()) {
                        try {
                            sleep(100);
                            AppLog.error("GamePlaying", "waiting... ");
                        } catch (InterruptedException e) {
                            // An interrupt is printed and waiting continues, so interrupting the
                            // thread does not stop it.
                            e.printStackTrace();
                        }
                    }
                    task.run();
                }
            }.start();
            return;
        }
        task.run();
    }

    public final void notifyServiceReady() {
        runWhenConnected(new Runnable() {
            @Override
            public final void run() {
                // The callback is registered again before isReady, so the game side holds it at
                // the moment it learns the client is ready.
                if (GamePlayingConnector.this.gameService != null) {
                    if (GamePlayingConnector.this.gameService != null) {
                        try {
                            GamePlayingConnector.this.gameService.registerCallback(GamePlayingConnector.this.callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        GamePlayingConnector.this.gameService.isReady();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hands a room message to the game process, whose result screen listens for them; nothing is
     * sent while the game service is not connected.
     */
    public final void sendStatus(String message, int status) {
        if (isServerValid()) {
            try {
                gameService.sendStatus(message, status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void binderDied() {
        AppLog.error("GamePlaying", "Game Server binderDied");
        this.serverBound = false;
    }
}
