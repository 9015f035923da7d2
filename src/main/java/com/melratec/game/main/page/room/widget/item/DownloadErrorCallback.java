/*
 * Error consumer paired with DownloadDoneCallback; it keeps the DownloadItem but takes no action
 * on the value it receives.
 */
package com.melratec.game.main.page.room.widget.item;

import io.reactivex.functions.Consumer;

final class DownloadErrorCallback implements Consumer {
    final DownloadItem item;

    DownloadErrorCallback(DownloadItem downloadItem) {
        this.item = downloadItem;
    }

    @Override
    public final void accept(Object obj) {
    }
}
