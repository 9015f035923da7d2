/*
 * Holds one GameInfoBuilder in a public field so it can be passed around or replaced.
 */
package com.melratec.game.main.game.socket.info;

public final class GameInfoHolder {
    public GameInfoBuilder factory = null;

    public GameInfoHolder(GameInfoBuilder factory) {
        this.factory = factory;
    }
}
