package com.melratec.game.main.game.state;

public final class GameState {

    public static String userToken;
    public static boolean isFirstLaunch;
    public static int launchCount;

}
