/*
 * Maps a URL string to the Long timestamp from TreasureManager.getServerTime; a non-String input
 * makes the cast throw.
 */
package com.syrevan.com.zenvovik.logic.manager;

import io.reactivex.functions.Function;

public final class ServerTimeFunction implements Function {
    final TreasureManager manager;

    public ServerTimeFunction(TreasureManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object apply(Object url) {
        return TreasureManager.getServerTime((String) url);
    }
}
