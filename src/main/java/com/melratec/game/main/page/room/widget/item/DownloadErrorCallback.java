package com.melratec.game.main.page.room.widget.item;

import d.b.d.d_2;

/**
 * Receives prepareGame failures. The value is ignored and the item is left unchanged.
 */
final class DownloadErrorCallback implements d_2 {
    final DownloadItem item;

    DownloadErrorCallback(DownloadItem downloadItem) {
        this.item = downloadItem;
    }

    @Override
    public final void a(Object obj) {
    }
}
