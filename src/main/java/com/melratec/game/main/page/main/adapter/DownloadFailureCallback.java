/*
 * RxJava consumer bound to one game that reports a failed download to the adapter as
 * onDownloadFinished(false, bean, null), ignoring the emitted value.
 */
package com.melratec.game.main.page.main.adapter;

import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

final class DownloadFailureCallback implements Consumer {
    final GameDownloadAdapter adapter;
    final GameBean bean;

    DownloadFailureCallback(GameDownloadAdapter adapter, GameBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final void accept(Object o) {
        adapter.onDownloadFinished(false, bean, null);
    }
}
