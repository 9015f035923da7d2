/*
 * Process-wide singleton that turns game lifecycle hooks into debug log lines and forwards ad
 * requests to the H5 client. Its constructor reads the ClientListener stored in the GameSdkClient
 * singleton at that moment and wraps it in a JsCallbackSender. If that listener is still null when
 * the instance is first built, showAd skips every request until h5Client is assigned. Ad lifecycle
 * events go back to the game as actionShowAd callbacks, which are delivered through the connector
 * to the game service.
 */
package com.melratec.game.main.game.playing.client;

import android.text.TextUtils;
import android.util.Log;

import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.h5platform.client.ClientListener;

public class GameEventManager {
    public static final String TAG = "c";
    public JsCallbackSender jsCallbackSender;

    /**
     * Lets the nested holder reach the private constructor; the byte argument is ignored.
     */
    GameEventManager(byte b) {
        this();
    }

    private GameEventManager() {
        ClientListener client = GameSdkClient.getInstance().sdkClient;
        this.jsCallbackSender = new JsCallbackSender(client);
    }

    public static GameEventManager getInstance() {
        return GameEventManagerHolder.INSTANCE;
    }

    /**
     * The class loader runs this initializer once, on the first getInstance call, so the instance
     * is built lazily without explicit locking.
     */
    private static final class GameEventManagerHolder {
        private static GameEventManager INSTANCE = new GameEventManager((byte) 0);
    }

    public static void onGameDestroy() {
    }

    public static void handleOnGameInit() {
        // These handlers have no effect besides this log line, and it is written only when AppLog
        // debug output is on.
        if (AppLog.isDebugEnabled()) {
            Log.e(TAG, "handleOnGameInit");
        }
    }

    public static void handleOnGameStart() {
        if (AppLog.isDebugEnabled()) {
            Log.e(TAG, "handleOnGameStart");
        }
    }

    public static void handleOnGameResult(String result) {
        if (AppLog.isDebugEnabled()) {
            Log.i(TAG, "handleOnGameResult " + result);
        }
    }

    public static void handleSendMsg() {
        if (AppLog.isDebugEnabled()) {
            Log.e(TAG, "handleSendMsg");
        }
    }

    public static String getUserId() {
        // Reads the id straight from the local session, without the process-type check that
        // GameResultMgr.getUserId makes.
        return UserSession.getInstance().getUuid();
    }

    public static String getGameId() {
        return "";
    }

    public static void resetState() {
    }

    public final void showAd(String usage, String adPlace) {
        // A null or empty placement becomes "default", so showAd("reward", "") requests placement
        // "default".
        if (TextUtils.isEmpty(adPlace)) {
            adPlace = "default";
        }
        if (this.jsCallbackSender.h5Client != null) {
            this.jsCallbackSender.h5Client.showAd(usage, adPlace, new GameLifecycleListener() {
                // This flag belongs to one ad request; once onStart has fired, a later onResume
                // reports nothing.
                private boolean started = false;

                @Override
                public final void onStart() {
                    // Start reports code 2, the same code that onStop sends.
                    JsCallbackSender.sendCallback("actionShowAd", "2");
                    this.started = true;
                }

                @Override
                public final void onResume() {
                    // Resuming before any start reports 0, so a start followed by a resume yields
                    // only actionShowAd-2.
                    if (!this.started) {
                        JsCallbackSender.sendCallback("actionShowAd", "0");
                    }
                }

                @Override
                public final void onPause() {
                    JsCallbackSender.sendCallback("actionShowAd", "1");
                }

                @Override
                public final void onStop() {
                    JsCallbackSender.sendCallback("actionShowAd", "2");
                }
            });
        }
    }
}
