/*
 * Measures and draws the spanned text with its own copy of the paint and centres it vertically
 * within the line.
 */
package com.syrevan.com.zenvovik.logic.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Span for fixing the textSize of spanned string without changed by {@link android.widget.TextView#setTextSize(int, float)}
 */
public final class FixedTextSizeSpan extends ReplacementSpan {

    private int textSize;

    public FixedTextSizeSpan(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence subText = text.subSequence(start, end);
        TextPaint textPaint = createTextPaint(paint);
        return (int) textPaint.measureText(subText.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence subText = text.subSequence(start, end);
        TextPaint textPaint = createTextPaint(paint);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Shifts the baseline so the middle of ascent and descent sits at the middle of the line.
        // With top 0, bottom 60, y 45, ascent -20 and descent 5, the shift is 75 / 2 - 30 = 7, so
        // the text is drawn at 38.
        canvas.drawText(subText.toString(), x, y - ((fmi.descent + y + y + fmi.ascent) / 2 - (top + bottom) / 2), textPaint);
    }

    private TextPaint createTextPaint(Paint origin) {
        // Copying leaves the caller's paint at its own size.
        TextPaint textPaint = new TextPaint(origin);
        textPaint.setTextSize(textSize);
        return textPaint;
    }
}
