package com.melratec.game.main.page.gameresult;

import d.b.d.d_2;

/**
 * Its callback ignores the argument. The presenter is held but never read.
 */
final class NoOpErrorCallback implements d_2 {
    final OpponentRecordPresenter presenter;

    NoOpErrorCallback(OpponentRecordPresenter opponentRecordPresenter) {
        this.presenter = opponentRecordPresenter;
    }

    @Override
    public final void a(Object obj) {
    }
}
