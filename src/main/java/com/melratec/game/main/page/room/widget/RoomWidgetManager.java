package com.melratec.game.main.page.room.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Releases what the page's input widgets hold before it is left: the soft keyboard and the
 * emoji cooldown.
 */
public final class RoomWidgetManager {
    private static final RoomWidgetManager INSTANCE = new RoomWidgetManager();

    private RoomWidgetManager() {
    }

    public static RoomWidgetManager getInstance() {
        return INSTANCE;
    }

    public void release(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        ChatCooldown.getInstance().endCooling(activity);
    }
}
