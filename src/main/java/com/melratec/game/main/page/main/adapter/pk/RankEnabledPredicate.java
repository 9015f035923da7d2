package com.melratec.game.main.page.main.adapter.pk;

import d.b.d.g_2;

public final class RankEnabledPredicate implements g_2 {

    final PkRankFetcher fetcher;

    public RankEnabledPredicate(PkRankFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public boolean a(Object value) {
        // Ignores the value and reads fetcher.enabled on each call, so a change takes effect on
        // the next check.
        return fetcher.enabled;
    }

}
