package com.melratec.game.main.page.main.adapter;

import com.melratec.game.main.page.main.adapter.bean.GameBean;

import java.io.File;

import d.b.d.d_2;

/**
 * Reports success with the bean and the received File; any other argument type makes the cast
 * throw.
 */
final class DownloadSuccessCallback implements d_2 {
    final GameDownloadAdapter adapter;
    final GameBean bean;

    DownloadSuccessCallback(GameDownloadAdapter adapter, GameBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public final void a(Object o) {
        File file = (File) o;
        adapter.onDownloadFinished(true, bean, file);
    }
}
