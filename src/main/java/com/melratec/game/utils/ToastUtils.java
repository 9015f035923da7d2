package com.melratec.game.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts whose view is one of the app's layouts.
 */
public final class ToastUtils {

    /**
     * Shows the text in a short toast whose view is the given layout; the layout's text view has
     * the id android:id/message. The toast stays until UiTaskManager clears it or its time ends.
     */
    public static void showWithLayout(Activity activity, String text, int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        UiTaskManager.getInstance().show(toast);
    }
}
