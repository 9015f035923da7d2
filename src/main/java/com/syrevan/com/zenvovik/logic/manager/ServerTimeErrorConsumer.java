/*
 * Forwards a failure in the server-time step to a TreasureManager.ResultCallback as code 0 with
 * the throwable's message, unlike the -1 that CoinRequestConsumer reports for its own request
 * failures.
 */
package com.syrevan.com.zenvovik.logic.manager;

import io.reactivex.functions.Consumer;

public final class ServerTimeErrorConsumer implements Consumer<Throwable> {
    final TreasureManager manager;
    final TreasureManager.ResultCallback callback;

    public ServerTimeErrorConsumer(TreasureManager manager, TreasureManager.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void accept(Throwable throwable) {
        if (callback != null) {
            callback.onError(0, "getServerNetworkTimeError:" + (throwable == null ? "null" : throwable.getMessage()));
        }
    }
}
