/*
 * Shows a MaterialProgressDrawable in an ImageView, sized and coloured from XML attributes.
 * initAttributes reads the colour, radius, stroke and arrow sizes, using -1 for values to be
 * derived later, and installs the drawable. onLayout then computes the final geometry from the
 * laid-out size and starts the animation when the view is visible. Visibility changes and window
 * attach and detach stop or restart the drawable, so it runs only while the view is shown.
 */
package com.syrevan.com.zenvovik.logic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syrevan.com.zenvovik.R;
import com.zenvovik.logic.widget.MaterialProgressDrawable;

@SuppressLint("AppCompatCustomView")
public class MareriaProgressBar extends ImageView {

    public MaterialProgressDrawable drawable;

    private int  size;
    /**
     * innerRadius, arrowWidth and arrowHeight stay -1 when not set in XML and are derived from
     * size and strokeWidth in onLayout.
     */
    private int  innerRadius;
    private int  strokeWidth;
    private int  arrowWidth;
    private int  arrowHeight;
    private int  progressColor;

    private int[] colors = new int[]{Color.BLACK};

    public MareriaProgressBar(Context context) {
        super(context);
        initAttributes(context,null,0);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs,0);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context,attrs,defStyle);


    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle){
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.common_sdk, defStyle, 0);

        final float density = getContext().getResources().getDisplayMetrics().density;

        // 获取进度条颜色
        progressColor = array.getColor(R.styleable.common_sdk_mlpb_progress_color, 0xFF1976D2);
        // colors holds this single colour and is applied to the drawable's ring in onLayout.
        colors = new int[] { progressColor };

        // 获取进度条内半径
        innerRadius = array.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_inner_radius, -1);

        // 获取进度条宽度
        strokeWidth = array.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_progress_stoke_width, (int) (3f * density));

        // 获取进度条箭头宽度
        arrowWidth = array.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_arrow_width, -1);

        // 获取进度条箭头高度
        arrowHeight = array.getDimensionPixelOffset(
                R.styleable.common_sdk_mlpb_arrow_height, -1);

        array.recycle();

        drawable = new MaterialProgressDrawable(getContext(), this);

        super.setImageDrawable(drawable);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final float density = getContext().getResources().getDisplayMetrics().density;

        // Taking the smaller side keeps the spinner square.
        size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        // The fallback is 56dp in pixels: a density of 2.75 gives (int) (2.75 * 56) = 154 px.
        if (size <= 0)
            size = (int) (density * 56);

        drawable.ring.setColors(colors);
        // Resetting colorIndex on each layout starts the ring at the first colour again.
        drawable.ring.colorIndex = 0;

        // Defaults worked through: with size 154 and stroke 8, the inner radius is (154 - 16) / 4
        // = 34, the arrow width is 32 and the arrow height is 16.
        drawable.setSizeParameters(size, size, innerRadius <= 0 ? (size - strokeWidth * 2) / 4
                : innerRadius, strokeWidth, arrowWidth < 0 ? strokeWidth * 4
                : arrowWidth, arrowHeight < 0 ? strokeWidth * 2
                : arrowHeight);


        // Clearing first makes ImageView treat the drawable as new, so it picks up the new size;
        // setting the same drawable again on its own would be ignored.
        super.setImageDrawable(null);
        super.setImageDrawable(drawable);
        drawable.setAlpha(255);

        // Each layout pass starts the drawable again while the view is visible.
        if (getVisibility() == View.VISIBLE) {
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

        // The null check guards against calls made before initAttributes has created the drawable.
        if (drawable != null) {
            drawable.setVisible(visibility == VISIBLE, false);
            if (visibility == VISIBLE) {
                // A running drawable is stopped first, so becoming visible always restarts the
                // animation from the beginning.
                if (drawable.isRunning()) {
                    drawable.stop();
                }
                drawable.start();
            } else {
                drawable.stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawable != null) {
            // On attach the drawable is stopped and a layout is requested, so onLayout recomputes
            // the size and restarts it if the view is visible.
            drawable.stop();
            drawable.setVisible(getVisibility() == VISIBLE, false);
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawable != null) {
            // Stopping on detach keeps the animation from running while the view is off screen.
            drawable.stop();
            drawable.setVisible(false, false);
        }
    }

}
