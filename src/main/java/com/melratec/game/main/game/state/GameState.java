package com.melratec.game.main.game.state;

public final class GameState {

    /** The id of the game being played, set when it starts and cleared when it ends. */
    public static String currentGameId;
    public static boolean isFirstLaunch;
    public static int launchCount;

}
