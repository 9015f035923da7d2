/*
 * Holds text settings for a percentage label: suffix, visibility, size, color and alignment.
 */
package com.melratec.game.cash.widget;

import android.graphics.Color;
import android.graphics.Paint;

@SuppressWarnings("unused") public final class PercentStyle {

    private String suffix = "%";

    private boolean showText;

    private float textSize;
    private int textColor = Color.BLACK;

    private Paint.Align align;

    public PercentStyle(Paint.Align align) {
        this.align = align;
        textSize = 150f;
        showText = true;
    }

    /**
     * Leaves textSize at 0, showText false and align null.
     */
    public PercentStyle() {
    }

}
