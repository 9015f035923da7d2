package com.melratec.game.main.manager;

import com.melratec.game.main.game.state.GameState;
import com.melratec.game.main.page.main.MainPageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The running PK game: its event bus (the app's default bus) and quitting it.
 */
public final class GameManager {
    private static final GameManager INSTANCE = new GameManager();

    private GameManager() {
    }

    public static GameManager getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Clears the current game id, as the game hosts do when a game ends, and hands control back to
     * the main page.
     */
    public void quitGame() {
        GameState.currentGameId = "";
        getEventBus().post(new MainPageEvent());
    }
}
