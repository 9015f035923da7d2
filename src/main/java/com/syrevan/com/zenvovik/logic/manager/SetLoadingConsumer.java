/*
 * RxJava consumer that ignores the value it receives and only calls setLoading(false) on its
 * CoinCallback, ending the loading state.
 */
package com.syrevan.com.zenvovik.logic.manager;

public final class SetLoadingConsumer implements io.reactivex.functions.Consumer {

    final MissionManager manager;
    final MissionManager.CoinCallback callback;

    public SetLoadingConsumer(MissionManager mm, MissionManager.CoinCallback cb) {
        manager = mm;
        callback = cb;
    }

    @Override
    public final void accept(Object obj) {
        callback.setLoading(false);
    }
}
