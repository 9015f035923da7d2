/*
 * Draws a round countdown: a filled circle, the current progress number in its center, and a ring
 * arc whose length is progress divided by max. Colors, sizes, max, text visibility and style come
 * from the RoundProgressBar attributes, with defaults. setProgress clamps the value and redraws
 * from any thread. The other setters only store values, which show at the next redraw.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.melratec.game.cn.R;

public class TimerProgressBar extends View {

    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;

    /**
     * Both start at 30, so a fresh bar shows a full ring until setProgress is called.
     */
    private int max = 30;
    private int progress = 30;
    private boolean showText;
    private int progressStyle;

    private Paint paint;

    public TimerProgressBar(Context context) {
        this(context, null);
    }

    public TimerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Any attribute missing from the XML falls back to the default given in its getter call.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        circleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundCircleColor,
                getResources().getColor(R.color.black_66));
        circleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, Color.WHITE);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, 50f);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_roundMax,30);
        showText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_roundShowText, true);
        progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_roundStyle, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int centreX = getWidth() / 2;
        // Both center coordinates come from the width, so the drawing sits in the top
        // width-by-width square.
        int centreY = getWidth() / 2;
        // Half the stroke width is subtracted so the ring stays inside the view; width 200 and
        // stroke 10 give center 100 and radius 95.
        int radius = (int) (centreX - roundWidth / 2);
        
    	paint.setColor(circleColor);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setAntiAlias(true);  
    	canvas.drawCircle(centreX, centreY, radius, paint);
    	
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float textWidth = paint.measureText(String.valueOf(progress));

        float x = centreX - textWidth / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics top is negative, so subtracting half of top plus bottom centers the glyph
        // box on centreY.
        float y = centreY - fm.top / 2 - fm.bottom / 2;
        if (showText)
        {
            canvas.drawText(String.valueOf(progress), x, y, paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleProgressColor);
        paint.setStyle(Paint.Style.STROKE);  
    	float start_x = centreX - radius;
    	float start_y = centreX - radius;
    	float end_x = centreX + radius;
    	float end_y = centreX + radius;
    	RectF oval = new RectF(start_x, start_y, end_x, end_y);
        // Arc from the top, counter-clockwise, proportional to the remaining progress
        if (max > 0) {
            // The sweep is negative, counter-clockwise from 12 o'clock, and uses integer math;
            // progress 15 with max 30 gives -180, half a circle. The max > 0 guard avoids dividing
            // by zero.
            canvas.drawArc(oval, -90, -360 * progress / max, false, paint);
        }
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Zero is accepted, which hides the arc through the guard in onDraw; progress is not
        // re-clamped when max is lowered.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are lowered to max, so 40 with max 30 stores 30.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate lets this be called off the UI thread.
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        // The color setters and the other setters do not invalidate, so a change shows only at the
        // next redraw.
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
