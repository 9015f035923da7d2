/*
 * Leaves the game's room, then opens MainActivity on the match page with the game id as an extra,
 * and finally tells the game service that the client is ready.
 */
package com.melratec.game.main.game.playing.client;

import android.content.Intent;

import com.melratec.game.MainActivity;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.message.GameRoomMessenger;

final class OpenMatchPageRunnable implements Runnable {
    final GameEventManager eventManager;
    final String gameId;

    OpenMatchPageRunnable(GameEventManager eventManager, String gameId) {
        this.eventManager = eventManager;
        this.gameId = gameId;
    }

    @Override
    public final void run() {
        GameRoomMessenger.leaveRoom(this.gameId);
        // gameId must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. For example, "12" looks up game 12, while "" throws
        // after the room has been left but before the activity opens.
        GameBean game = GameDataLoader.getInstance().getGameById(Integer.valueOf(this.gameId).intValue());
        if (game != null) {
            game.getTitle();
        }
        Intent intent = new Intent();
        intent.setClass(MelraTecApplication.getInstance(), MainActivity.class);
        intent.putExtra("enter_match_page", "");
        intent.putExtra("match_page_info", this.gameId);
        MainActivity.launchIntent(intent);
        GamePlayingConnector.getInstance().notifyServiceReady();
    }
}
