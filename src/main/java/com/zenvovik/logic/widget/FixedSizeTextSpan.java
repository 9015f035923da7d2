/*
 * A replacement span that measures and draws its text at its own fixed size while keeping the rest
 * of the incoming paint, and centers that text vertically within the line.
 */
package com.zenvovik.logic.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public final class FixedSizeTextSpan extends ReplacementSpan {
    private int textSize;

    /**
     * Copies the incoming paint so that the caller's paint keeps its own text size.
     */
    private TextPaint createTextPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize((float) this.textSize);
        return textPaint;
    }

    public FixedSizeTextSpan(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        CharSequence subSequence = charSequence.subSequence(start, end);
        // The width comes from the fixed-size paint, and the metrics argument is left unchanged.
        return (int) createTextPaint(paint).measureText(subSequence.toString());
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        charSequence = charSequence.subSequence(start, end);
        Paint createTextPaint = createTextPaint(paint);
        Paint.FontMetricsInt fontMetricsInt = createTextPaint.getFontMetricsInt();
        // The baseline is y shifted by the gap between the text's middle and the line's middle.
        // For example, top=60, bottom=120, y=100, ascent=-20 and descent=6 give middles of 93 and
        // 90, so the text is drawn at 97.
        canvas.drawText(charSequence.toString(), x, ((float) y) - (((float) ((((fontMetricsInt.descent + y) + y) + fontMetricsInt.ascent) / 2)) - ((float) ((bottom + top) / 2))), createTextPaint);
    }
}
