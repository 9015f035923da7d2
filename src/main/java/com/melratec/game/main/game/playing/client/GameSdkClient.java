/*
 * Lazily created singleton that holds the H5 platform ClientListener in a public field.
 * GameEventManager copies it when that class is first built, so a value assigned afterwards does
 * not reach the ad sender.
 */
package com.melratec.game.main.game.playing.client;

import com.pelvito.sdk.h5platform.client.ClientListener;

public class GameSdkClient {
    public static final String TAG = "a";
    public ClientListener sdkClient;

    GameSdkClient(byte b) {
        this();
    }

    private GameSdkClient() {
    }

    public static GameSdkClient getInstance() {
        return GameSdkClientHolder.INSTANCE;
    }

    private static final class GameSdkClientHolder {
        private static GameSdkClient INSTANCE = new GameSdkClient((byte) 0);
    }
}
