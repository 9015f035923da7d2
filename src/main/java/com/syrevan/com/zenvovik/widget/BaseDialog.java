/*
 * Abstract base for dialogs that applies a fixed style, lifts the window upward and dims what is
 * behind it to 0.8. It then lets the subclass build its content in setupContent and sizes the
 * window from the overridable getDialogWidth and getDialogHeight.
 */
package com.syrevan.com.zenvovik.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.syrevan.com.zenvovik.R;

public abstract class BaseDialog extends Dialog {


    public BaseDialog(Context context) {
        this(context, R.style.pure_dialog_style);
    }

    private BaseDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // A negative y shifts the dialog up from its gravity position by the themed offset.
        wmlp.y = -getContext().getResources().getDimensionPixelSize(R.dimen.theme_rating_offset_y);
        wmlp.dimAmount = 0.8f;
        getWindow().setAttributes(wmlp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Runs inside the superclass constructor, before subclass field initializers; a subclass
        // field with an explicit initializer would be reset after this returns.
        setupContent();
        getWindow().setLayout(getDialogWidth(), getDialogHeight());
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public abstract void setupContent();

    public int getDialogWidth() {
        // Caps the width at the screen width; for example, a 720px screen with a 960px max
        // dimension gives 720.
        return Math.min(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDimensionPixelSize(R.dimen.theme_dialog_max_width));
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
