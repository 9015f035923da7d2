/*
 * Shows the quit popup, but only while its activity still exists and is not finishing, and only if
 * the popup has been built. It reads the package-private activityRef of QuitPopup, so the two
 * classes must share a package.
 */
package com.melratec.game.main.game.cocos2d.ui.popup;

public final class DismissTask implements Runnable {
    final QuitPopup quitPopup;

    public DismissTask(QuitPopup quitPopup) {
        this.quitPopup = quitPopup;
    }

    @Override
    public final void run() {
        if(quitPopup.activityRef.get() != null
                && !quitPopup.activityRef.get().isFinishing()) {
            if(quitPopup.popup != null)
                quitPopup.popup.show();
        }
    }
}
