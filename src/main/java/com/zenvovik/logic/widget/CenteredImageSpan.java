/*
 * Draws an image span that centers its drawable vertically on the text's ascent-to-descent band.
 * The drawable is held through a weak reference and is fetched again from getDrawable once that
 * reference has been cleared.
 */
package com.zenvovik.logic.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class CenteredImageSpan extends ImageSpan {

    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Drawable drawable) {
        // Passing -1 as the alignment sets mVerticalAlignment to -1, so draw takes the centering
        // branch for spans built here.
        super(drawable, -1);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int lineBottom, Paint paint) {
        Drawable drawable;
        int bottom;
        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        } else {
            drawable = null;
        }
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference<>(drawable);
        }
        // The save and restore pair keeps the translate below from shifting anything drawn after
        // this span.
        canvas.save();
        int transY = (lineBottom - drawable.getBounds().bottom);
        if (mVerticalAlignment == 1) {
            bottom = transY - paint.getFontMetricsInt().descent;
        } else if (mVerticalAlignment == -1) {
            // center the drawable vertically on the text
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The middle of the text is y + (ascent + descent) / 2. For example, y=100, ascent=-40
            // and descent=10 give 85, so a drawable 30 px tall is drawn from 70 to 100.
            transY = (((fm.descent + y) + y) + fm.ascent) / 2;
            int halfHeight = drawable.getBounds().bottom / 2;
            bottom = transY - halfHeight;
        } else {
            bottom = transY;
        }
        canvas.translate(x, (float) bottom);
        drawable.draw(canvas);
        canvas.restore();
    }
}
