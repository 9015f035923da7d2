/*
 * Draws an image span's drawable and positions it vertically according to its alignment. The
 * constructor passes -1, which centres the drawable on the text instead of aligning its bottom.
 */
package com.syrevan.com.zenvovik.logic.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * A span for vertically adjust the alignment of a {@link ImageSpan}.
 */
public final class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable b) {
        // -1: center the drawable on the text line
        super(b, -1);
    }

    private WeakReference<Drawable> cachedDrawable;

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        // The drawable is held weakly and fetched again only after it has been collected, so
        // getDrawable is not called on every draw.
        Drawable d = (cachedDrawable == null ? null : cachedDrawable.get());
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }

        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();

        // Default alignment puts the drawable's bottom at the line bottom; ALIGN_BASELINE lifts it
        // by the font descent.
        int transY = bottom - d.getBounds().bottom;
        if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        } else if (mVerticalAlignment == -1) {
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            // Centring example: y 45, ascent -20, descent 5 and a bounds bottom of 30 give 75 / 2
            // - 15 = 22, so the drawable spans 22 to 52 around the text middle near 37.
            transY = (fmi.descent + y + y + fmi.ascent) / 2 - d.getBounds().bottom / 2;
        }

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();

    }

}
