/*
 * RxJava predicate that ignores its input and passes an item only while the fetcher's enabled flag
 * is true, read at test time.
 */
package com.melratec.game.main.page.main.adapter.pk;

import io.reactivex.functions.Predicate;

public final class RankEnabledPredicate implements Predicate {

    final PkRankFetcher fetcher;

    public RankEnabledPredicate(PkRankFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public boolean test(Object value) {
        return fetcher.enabled;
    }

}
