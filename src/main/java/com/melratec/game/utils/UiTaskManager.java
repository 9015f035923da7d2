package com.melratec.game.utils;

import android.widget.Toast;

/**
 * The UI work a page starts that must end when the page is left: the toast shown last.
 */
public final class UiTaskManager {
    private static final UiTaskManager instance = new UiTaskManager();

    private Toast toast;

    public static UiTaskManager getInstance() {
        return instance;
    }

    /** Shows the toast in place of the one shown before. */
    void show(Toast next) {
        clear();
        toast = next;
        next.show();
    }

    /** Cancels the toast that is still showing, if any. */
    public void clear() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
