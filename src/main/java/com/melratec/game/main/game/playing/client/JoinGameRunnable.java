/*
 * Runnable that registers the connector's callback with the game service and then asks the service
 * to join a game with the stored info.
 */
package com.melratec.game.main.game.playing.client;

import android.os.RemoteException;

import com.melratec.game.main.game.bean.PlayGameInfoBean;

public final class JoinGameRunnable implements Runnable {
    final GamePlayingConnector connector;
    final PlayGameInfoBean gameInfo;
    final String roomId;

    public JoinGameRunnable(GamePlayingConnector connector, PlayGameInfoBean playGameInfoBean) {
        this.connector = connector;
        // roomId is set to null here, so joinGame receives a null room id together with the game
        // info.
        this.roomId = null;
        this.gameInfo = playGameInfoBean;
    }

    @Override
    public final void run() {
        // Does nothing while no service proxy is held; a failed registration is only printed, so
        // the join attempt still runs.
        if (this.connector.gameService != null) {
            if (this.connector.gameService != null) {
                try {
                    this.connector.gameService.registerCallback(this.connector.callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                this.connector.gameService.joinGame(this.roomId, this.gameInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
