/*
 * Opens MainActivity on the chat page, passing the chat info string as an extra, and then tells
 * the game service through the connector that the client is ready.
 */
package com.melratec.game.main.game.playing.client;

import android.content.Intent;

import com.melratec.game.MainActivity;
import com.melratec.game.main.app.MelraTecApplication;

final class OpenChatPageRunnable implements Runnable {
    final String chatInfo;
    final GameEventManager eventManager;

    OpenChatPageRunnable(GameEventManager eventManager, String chatInfo) {
        this.eventManager = eventManager;
        this.chatInfo = chatInfo;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setClass(MelraTecApplication.getInstance(), MainActivity.class);
        intent.putExtra("enter_chat_page", true);
        intent.putExtra("chat_page_info", this.chatInfo);
        MainActivity.launchIntent(intent);
        // If the service is not connected, notifyServiceReady binds and waits on a background
        // thread, so the activity launch never waits for it.
        GamePlayingConnector.getInstance().notifyServiceReady();
    }
}
