package com.melratec.game.main.game.share.helper;

/**
 * Posted to the helper's handler to show its share dialog on the main thread.
 */
public final class ShareDialogTask implements Runnable {

    final ShareHelper helper;

    public ShareDialogTask(ShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.show();
    }
}
