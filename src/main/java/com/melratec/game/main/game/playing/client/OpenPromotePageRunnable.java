/*
 * Opens MainActivity with the enter_main_through_promote_page extra and then tells the game
 * service through the connector that the client is ready.
 */
package com.melratec.game.main.game.playing.client;

import android.content.Intent;

import com.melratec.game.MainActivity;
import com.melratec.game.main.app.MelraTecApplication;

final class OpenPromotePageRunnable implements Runnable {
    final GameEventManager eventManager;

    OpenPromotePageRunnable(GameEventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setClass(MelraTecApplication.getInstance(), MainActivity.class);
        intent.putExtra("enter_main_through_promote_page", "");
        MainActivity.launchIntent(intent);
        // If the service is not connected, this call binds and waits on a background thread, so it
        // returns without blocking.
        GamePlayingConnector.getInstance().notifyServiceReady();
    }
}
