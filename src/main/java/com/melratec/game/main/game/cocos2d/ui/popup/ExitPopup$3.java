package com.melratec.game.main.game.cocos2d.ui.popup;

public final class ExitPopup$3 implements Runnable {
    final ExitPopup popup;

    public ExitPopup$3(ExitPopup popup) {
        this.popup = popup;
    }

    /**
     * Shows the dialog only while the activity is still referenced and not finishing. Showing on a
     * finishing activity would throw a window token error.
     */
    @Override public final void run() {
        if (this.popup.activityRef.get() != null && !this.popup.activityRef.get().isFinishing() && this.popup.dialog != null) this.popup.dialog.show();
    }
}
