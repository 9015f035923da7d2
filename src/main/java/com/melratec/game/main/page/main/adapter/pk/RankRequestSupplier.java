/*
 * RxJava function that ignores its input and maps it to a new rank request for the stored game
 * through PkRankFetcher.buildRankRequest. Each upstream item therefore produces a fresh request
 * carrying the access token current at that time.
 */
package com.melratec.game.main.page.main.adapter.pk;

import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Function;

public final class RankRequestSupplier implements Function {

    final PkRankFetcher fetcher;
    final GameBean gameBean;
    final PkRankFetcher.RankCallback callback;

    public RankRequestSupplier(PkRankFetcher fetcher, GameBean gameBean, PkRankFetcher.RankCallback callback) {
        this.fetcher = fetcher;
        this.gameBean = gameBean;
        this.callback = callback;
    }

    @Override
    public Object apply(Object value) {
        return PkRankFetcher.buildRankRequest(gameBean);
    }
}
