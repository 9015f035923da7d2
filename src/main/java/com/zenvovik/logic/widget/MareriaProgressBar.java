/*
 * An ImageView that hosts a MaterialProgressDrawable as its image and sizes it from styled
 * attributes. init reads the color and dimensions once. onLayout turns them into ring sizes and
 * reinstalls the drawable. Visibility changes, together with attaching and detaching, start and
 * stop the animation.
 */
package com.zenvovik.logic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syrevan.com.zenvovik.R;

@SuppressLint("AppCompatCustomView")
public class MareriaProgressBar extends ImageView {
    public MaterialProgressDrawable drawable;

    private int strokeWidth;
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Replaced in init by a one-color array holding progressColor.
     */
    private int[] colors = new int[]{Color.BLACK};
    private int size;
    private int progressColor;
    private int innerRadius;

    public MareriaProgressBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.common_sdk, defStyle, 0);
        float density = getContext().getResources().getDisplayMetrics().density;

        progressColor = a.getColor(
                R.styleable.common_sdk_mlpb_progress_color,
                0xFF1976D2);
        colors = new int[]{progressColor};
        // A value of -1 for the inner radius, arrow width or arrow height means "not set", and
        // onLayout derives each of these from the size and stroke width.
        innerRadius = a.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_inner_radius, -1);
        // The default stroke is 3dp truncated to pixels, which is 8 px at density 2.75.
        strokeWidth = a.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_progress_stoke_width,
                (int) (density * 3));
        arrowWidth = a.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_arrow_width, -1);
        arrowHeight = a.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_arrow_height, -1);
        a.recycle();

        drawable = new MaterialProgressDrawable(getContext(), this);
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float density = getContext().getResources().getDisplayMetrics().density;

        // The ring uses the smaller measured side, so it stays square.
        size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size <= 0) {
            // 56dp in pixels: density 2.75 gives (int) (2.75 * 56) = 154 px.
            size = (int) (density * 56);
        }
        drawable.ring.setColors(colors);
        drawable.ring.backgroundColor = 0;
        // For size 154 and stroke 8, the derived values are an inner radius of (154 - 16) / 4 =
        // 34, an arrow width of 32 and an arrow height of 16.
        drawable.setSizeParameters(
                size,
                size,
                innerRadius <= 0 ? (size - strokeWidth * 2) / 4 : innerRadius,
                strokeWidth,
                arrowWidth < 0 ? strokeWidth * 4 : arrowWidth,
                arrowHeight < 0 ? strokeWidth * 2 : arrowHeight);
        // ImageView ignores a request to set the same drawable again, so clearing it first makes
        // the view re-read the drawable's new size.
        super.setImageDrawable(null);
        super.setImageDrawable(drawable);
        drawable.setAlpha(255);
        // Layout can run while the view is hidden, so the animation starts here only when the view
        // is visible.
        if (getVisibility() == VISIBLE) {
            drawable.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (drawable != null) {
            drawable.setVisible(visibility == VISIBLE, false);
            if (visibility != VISIBLE) {
                drawable.stop();
            } else {
                // A running animation is stopped first, so becoming visible always starts it
                // afresh.
                if (drawable.isRunning()) {
                    drawable.stop();
                }
                drawable.start();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawable != null) {
            // Stops on attach and requests a layout, so onLayout recomputes the sizes and restarts
            // the animation if the view is visible.
            drawable.stop();
            drawable.setVisible(getVisibility() == VISIBLE, false);
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawable != null) {
            // A detached view stops animating and marks its drawable hidden.
            drawable.stop();
            drawable.setVisible(false, false);
        }
    }

}
