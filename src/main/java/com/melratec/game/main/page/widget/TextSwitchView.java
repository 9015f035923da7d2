package com.melratec.game.main.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * One-line TextSwitcher that makes its own two TextViews; setText animates to the new line.
 */
public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    public Context context;

    public TextSwitchView(Context context) {
        this(context, null);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
}
