package com.syrevan.com.zenvovik.logic.manager;

/**
 * Ignores its argument and only clears loading. callback must not be null.
 */
public final class SetLoadingConsumer implements d.b.d.d_2 {

    final MissionManager manager;
    final MissionManager.CoinCallback callback;

    public SetLoadingConsumer(MissionManager mm, MissionManager.CoinCallback cb) {
        manager = mm;
        callback = cb;
    }

    @Override
    public final void a(Object obj) {
        callback.setLoading(false);
    }
}
