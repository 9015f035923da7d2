/*
 * An RxJava Consumer that stores an OpponentRecordPresenter reference and does nothing with any
 * value passed to accept.
 */
package com.melratec.game.main.page.gameresult;

import io.reactivex.functions.Consumer;

final class NoOpFailureCallback implements Consumer {
    final OpponentRecordPresenter presenter;

    NoOpFailureCallback(OpponentRecordPresenter opponentRecordPresenter) {
        this.presenter = opponentRecordPresenter;
    }

    @Override
    public final void accept(Object obj) {
    }
}
