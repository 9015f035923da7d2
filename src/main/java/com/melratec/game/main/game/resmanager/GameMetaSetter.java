/*
 * Replaces the manager's volatile metas field with the given map as a whole; unlike putMeta, it
 * neither takes the lock nor writes the state file.
 */
package com.melratec.game.main.game.resmanager;

import android.support.v4.util.ArrayMap;

import io.reactivex.functions.Consumer;

public final class GameMetaSetter implements Consumer<ArrayMap<String, GameResourceMeta>> {

    private final GameResourceManager manager;

    @Override public void accept(ArrayMap<String, GameResourceMeta> o) {
        manager.metas = o;
    }

    public GameMetaSetter(GameResourceManager manager) {this.manager = manager;}
}
