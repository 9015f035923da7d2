package com.melratec.game.main.page.main;

import com.android.volley.n;
import com.android.volley.s;

/**
 * Drops the request error without taking any action.
 */
final class IgnoreErrorListener implements n.a_2 {
    final HomeGamePage page;

    IgnoreErrorListener(HomeGamePage page) {
        this.page = page;
    }

    @Override
    public final void a(s error) {
    }
}
