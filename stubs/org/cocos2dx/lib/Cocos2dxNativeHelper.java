/*
 * Stand-in for the customised engine's native entry (org.cocos2dx.lib.Cocos2dxNativeHelper).
 * The engine reads the game's script folder from here; the stand-in keeps the values it is given.
 */
package org.cocos2dx.lib;

public class Cocos2dxNativeHelper {

    private static String gameKey;
    private static String gameId;
    private static String gamePath;
    private static String gameExtra;

    public static void nativeInitGameInfo(String key, String id, String path, String extra) {
        gameKey = key;
        gameId = id;
        gamePath = path;
        gameExtra = extra;
    }

    public static String getGamePath() {
        return gamePath;
    }
}
