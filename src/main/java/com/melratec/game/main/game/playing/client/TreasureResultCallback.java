/*
 * Sends the outcome of a treasure request back across the binder: the success flag is turned into
 * the string "true" or "false" and passed to the remote callback.
 */
package com.melratec.game.main.game.playing.client;

import android.os.RemoteException;

import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.melratec.game.main.game.playing.ipc.GameToClientCallback;
import com.drarivik.log.AppLog;

final class TreasureResultCallback implements TreasureManager.TreasureCallback {
    final GameToClientCallback callback;
    final GameEventManager eventManager;

    TreasureResultCallback(GameEventManager eventManager, GameToClientCallback callback) {
        this.eventManager = eventManager;
        this.callback = callback;
    }

    @Override
    public final void onTreasureResult(boolean isSuccess, int type, int coins, String rid) {
        // A null callback drops the result; a failed remote call is logged at debug level and
        // printed.
        if (this.callback != null) {
            try {
                this.callback.onCallback(String.valueOf(isSuccess));
            } catch (RemoteException e) {
                AppLog.debug("_gift", "requestTreasure exception :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
