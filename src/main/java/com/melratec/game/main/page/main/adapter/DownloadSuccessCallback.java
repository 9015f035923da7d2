/*
 * RxJava consumer bound to one game that casts the emitted value to a File and reports a
 * successful download to the adapter with that path.
 */
package com.melratec.game.main.page.main.adapter;

import com.melratec.game.main.page.main.adapter.bean.GameBean;

import java.io.File;

import io.reactivex.functions.Consumer;

final class DownloadSuccessCallback implements Consumer {
    final GameDownloadAdapter adapter;
    final GameBean bean;

    DownloadSuccessCallback(GameDownloadAdapter adapter, GameBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final void accept(Object o) {
        File file = (File) o;
        adapter.onDownloadFinished(true, bean, file);
    }
}
