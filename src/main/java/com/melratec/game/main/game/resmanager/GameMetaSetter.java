package com.melratec.game.main.game.resmanager;

import android.support.v4.util.ArrayMap;

import d.b.d.d_2;

public final class GameMetaSetter implements d_2 {

    private final GameResourceManager manager;

    /**
     * Replaces the manager's map with whatever arrives, including null, which isDownloaded treats
     * as nothing installed.
     */
    @Override public void a(Object o) {
        //noinspection unchecked
        manager.metas = (ArrayMap<String, GameResourceMeta>) o;
    }

    public GameMetaSetter(GameResourceManager manager) {this.manager = manager;}
}
