/*
 * Binder endpoint in the game process through which the other side launches a Cocos game, forwards
 * messages to JavaScript, relays status to in-process listeners and shuts the game process down.
 * The caller registers its IGameToClient callback with registerCallback, and getGameHandler
 * returns that callback to game-side code. The listener list is guarded by the instance lock,
 * while the callback field is written and read without it.
 */
package com.melratec.game.main.game.playing.server;

import android.os.RemoteException;
import android.util.Log;

import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.google.gson.Gson;
import com.melratec.game.jsbridge.JsCaller;
import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameEmptyActivity;
import com.melratec.game.main.game.playing.ipc.IClientToGame;
import com.melratec.game.main.game.playing.ipc.IGameToClient;
import com.drarivik.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GamePlayingServer extends IClientToGame.Stub {

    public interface ServerListener {
        void onStatus(String message, int status);
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GamePlayingServer instance;

    private IGameToClient gameHandler;

    private List<ServerListener> listeners = new ArrayList<>();

    /**
     * Construction fails with a RuntimeException anywhere but the game process, so getInstance
     * must only be called there.
     */
    private GamePlayingServer() {
        if (!ProcessType.isGameProcess()) {
            throw new RuntimeException("Must run on game process....");
        }
    }

    public static GamePlayingServer getInstance() {
        if (instance == null) {
            synchronized (GamePlayingServer.class) {
                if (instance == null) {
                    instance = new GamePlayingServer();
                }
            }
        }
        return instance;
    }

    /**
     * Each registration replaces the previous callback; only the latest one is kept.
     */
    @Override public final void registerCallback(IGameToClient callBack) throws RemoteException {
        AppLog.debug("GamePlayingServer", "initGame " + callBack);
        gameHandler = callBack;

    }


    /**
     * Adding a listener that is already present is ignored, so each listener is notified once per
     * status.
     */
    public final synchronized void addListener(ServerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final synchronized void removeListener(ServerListener listener) {
        listeners.remove(listener);
    }


    /**
     * The game info is serialized to JSON and passed to the Cocos activity launcher. The method
     * returns true whenever that launch call does not throw.
     */
    @Override public final boolean joinGame(final String packageName, PlayGameInfoBean gameInfo) throws RemoteException {
        AppLog.debug("GamePlayingServer", "startGame from server " + gameInfo.getGameTitle());
        CocosGameActivity.launchCocosGame(new Gson().toJson(gameInfo));
        AppLog.logToFile("launchCocosGame", "gameId:" + gameInfo.getGameId());
        return true;
    }

    /**
     * Finishes the empty Cocos activity if it is still open, then terminates the process.
     */
    @Override public final boolean isReady() throws RemoteException {
        if (AppLog.isDebugEnabled()) {
            Log.d("GamePlayingServer", "exitGameProcess");
        }
        if (CocosGameEmptyActivity.instance != null && !CocosGameEmptyActivity.instance.isFinishing()) {
            CocosGameEmptyActivity.instance.finish();
        }

        Cocos2dxHelper.terminateProcess();
        return false;
    }


    @Override public final void sendMessage(String eventName, String data) throws RemoteException {
        JsCaller.InstanceHolder.getInstance().callJs(eventName, data, null);
    }

    @Override public final void sendStatus(String packageName, int status) throws RemoteException {
        if (AppLog.isDebugEnabled()) {
            Log.d("GamePlayingServer", "receive msg :" + packageName);
        }
        // The list is copied under the lock, and listeners are called outside it. This lets a
        // listener add or remove listeners while being notified, without a
        // ConcurrentModificationException and without holding the lock.
        List<ServerListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (ServerListener listener : snapshot) {
            if (listener != null) {
                listener.onStatus(packageName, status);
            }
        }
    }


    @Override public final void reportScore(ScoreBean res, GameScoreResultBean params) throws RemoteException {
        // A null result bean is logged and ignored.
        if (params == null) {
            AppLog.logToFile("GamePlayingServer", "bean is null");
            return;
        }
        if (CocosGameActivity.getContext() != null) {
            ((CocosGameActivity) CocosGameActivity.getContext()).isFinishing();
        } else {
            AppLog.logToFile("GamePlayingServer", "CocosGameActivity is null");
        }
    }

    /**
     * If no callback has been registered yet, isReady is called, which terminates the game
     * process.
     */
    public final IGameToClient getGameHandler() {
        if (gameHandler == null) {
            try {
                isReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return gameHandler;
    }
}
