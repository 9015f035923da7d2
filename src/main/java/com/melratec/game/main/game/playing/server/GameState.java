/*
 * Holds one eagerly created, mutable record of the game's loading, foreground and ended flags plus
 * the current game info.
 */
package com.melratec.game.main.game.playing.server;

import com.melratec.game.main.game.bean.PlayGameInfoBean;

public final class GameState {

    public static final class InstanceHolder {
        private static GameState instance = new GameState();

        public static GameState getInstance() {
            return instance;
        }
    }

    private GameState() {
    }

    /**
     * 游戏是否在加载中
     */
    public boolean loading = false;

    public PlayGameInfoBean gameInfo;

    /**
     * 游戏是否在前台
     */
    public boolean active = true;

    public boolean ended = false;

}
