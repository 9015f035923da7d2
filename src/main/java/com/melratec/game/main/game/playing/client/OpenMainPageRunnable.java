/*
 * Opens MainActivity with the enter_main_page extra and then tells the game service through the
 * connector that the client is ready, binding it first if needed.
 */
package com.melratec.game.main.game.playing.client;

import android.content.Intent;

import com.melratec.game.MainActivity;
import com.melratec.game.main.app.MelraTecApplication;

final class OpenMainPageRunnable implements Runnable {
    final GameEventManager eventManager;

    OpenMainPageRunnable(GameEventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setClass(MelraTecApplication.getInstance(), MainActivity.class);
        intent.putExtra("enter_main_page", "");
        MainActivity.launchIntent(intent);
        GamePlayingConnector.getInstance().notifyServiceReady();
    }
}
