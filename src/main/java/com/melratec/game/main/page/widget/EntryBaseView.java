package com.melratec.game.main.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root container of an activity that hosts Router pages. Every AbstractPage inflates its view into
 * it and adds it here, stacked on top of each other; the Router shows one at a time.
 */
public class EntryBaseView extends FrameLayout {

    public EntryBaseView(Context context) {
        super(context);
    }

    public EntryBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
