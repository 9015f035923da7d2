/*
 * Base for dialogs that build their own content and size. The constructor applies a fixed theme,
 * lets subclasses adjust the window parameters, and dims the area behind the dialog. If a window
 * token is given, it attaches the dialog as a sub-panel of that window. It then calls initContent
 * to set the content view, and sizes the window from getDialogWidth and getDialogHeight. All of
 * these overrides run inside the superclass constructor, so they see subclass fields before their
 * initializers have run.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;

public abstract class BaseWindowDialog extends Dialog {
    public BaseWindowDialog(final Context context, IBinder windowToken) {
        this(context, com.syrevan.com.zenvovik.R.style.pure_dialog_style, windowToken);
    }

    private BaseWindowDialog(final Context context, int themeResId, IBinder windowToken) {
        super(context, themeResId);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        applyWindowParams(windowParams);
        getWindow().setAttributes(windowParams);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // With a token the dialog becomes a sub-panel over that window instead of its own
        // application window, and FLAG_ALT_FOCUSABLE_IM is added only in this case.
        if (null != windowToken) {
            windowParams.token = windowToken;
            windowParams.type =
                    WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
            getWindow().setAttributes(windowParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        initContent();

        getWindow().setLayout(getDialogWidth(), getDialogHeight());

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The width is the screen width capped by the theme_dialog_max_width dimension; for example, a
     * 1080 px screen and a 900 px cap give 900.
     */
    public int getDialogWidth() {
        Context context = getContext();
        return Math.min(
                context.getResources().getDisplayMetrics().widthPixels,
                context.getResources()
                        .getDimensionPixelSize(
                                com.syrevan.com.zenvovik.R.dimen.theme_dialog_max_width));
    }

    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void applyWindowParams(WindowManager.LayoutParams windowParams) {
        // A negative y moves the dialog up from its gravity position by the offset dimension.
        windowParams.y = -getContext().getResources().getDimensionPixelSize(com.syrevan.com.zenvovik.R.dimen.theme_rating_offset_y);
        windowParams.dimAmount = 0.8f;
    }

    protected abstract void initContent();
}
