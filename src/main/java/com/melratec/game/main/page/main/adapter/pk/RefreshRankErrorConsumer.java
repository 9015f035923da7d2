/*
 * Error handler paired with RefreshRankConsumer. Any throwable becomes onFailed(-100, ""), the
 * same code requestRank uses for request errors, and its message is written to the rank log file.
 */
package com.melratec.game.main.page.main.adapter.pk;

import com.drarivik.log.AppLog;

import io.reactivex.functions.Consumer;

public final class RefreshRankErrorConsumer implements Consumer {

    final PkRankFetcher fetcher;
    final PkRankFetcher.RankCallback callback;

    public RefreshRankErrorConsumer(PkRankFetcher fetcher, PkRankFetcher.RankCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void accept(Object value) {
        Throwable throwable = (Throwable) value;
        if (callback != null) {
            callback.onFailed(-100, "");
        }
        AppLog.logToFile("_gamePKRank_Data", "refreshRoomInfo>> throwable:" + throwable.getLocalizedMessage());
    }
}
