/*
 * Holds the H5 client used to show ads and sends result messages to the game process. sendCallback
 * joins the two strings with a dash, so ("actionShowAd", "2") becomes "actionShowAd-2", and
 * delivers it as an onCallback message through the connector once the game service is connected.
 */
package com.melratec.game.main.game.playing.client;

import android.os.RemoteException;

import com.pelvito.sdk.h5platform.client.ClientListener;

public final class JsCallbackSender {
    public ClientListener h5Client;

    public JsCallbackSender(ClientListener client) {
        this.h5Client = client;
    }

    /**
     * May return before the message is delivered: while the service is disconnected, each call
     * waits on its own polling thread, so the order of separate calls is not fixed.
     */
    static void sendCallback(final String callback, final String result) {
        final GamePlayingConnector connector = GamePlayingConnector.getInstance();
        final String message = callback + "-" + result;
        connector.runWhenConnected(new Runnable() {
            @Override
            public final void run() {
                if (connector.gameService != null) {
                    if (connector.gameService != null) {
                        try {
                            // The callback is registered again before each message.
                            connector.gameService.registerCallback(connector.callback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        connector.gameService.sendMessage("onCallback", message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
