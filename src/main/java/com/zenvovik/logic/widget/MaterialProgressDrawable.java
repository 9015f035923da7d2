package com.zenvovik.logic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Spinning progress ring for MareriaProgressBar: an arc with an arrow head that turns and steps
 * through the ring's colours, one per turn.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

    /** Colours and stroke of the ring. */
    public static class Ring {
        public int[] colors = {0xFF1976D2};
        public int colorIndex;
        public int backgroundColor;
        float strokeWidth;
        float innerRadius;
        float arrowWidth;
        float arrowHeight;

        public void setColors(int[] colors) {
            this.colors = colors;
            colorIndex = 0;
        }

        int color() {
            return colors[colorIndex % colors.length];
        }
    }

    public final Ring ring = new Ring();
    private final View parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final ValueAnimator animator;
    private float rotation;
    private int width;
    private int height;

    public MaterialProgressDrawable(Context context, View parent) {
        this.parent = parent;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1332);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                ring.colorIndex = (ring.colorIndex + 1) % ring.colors.length;
            }
        });
    }

    public void setSizeParameters(int width, int height, float innerRadius, float strokeWidth,
                                  float arrowWidth, float arrowHeight) {
        this.width = width;
        this.height = height;
        ring.innerRadius = innerRadius;
        ring.strokeWidth = strokeWidth;
        ring.arrowWidth = arrowWidth;
        ring.arrowHeight = arrowHeight;
        paint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = ring.innerRadius > 0 ? ring.innerRadius
                : Math.min(bounds.width(), bounds.height()) / 2f - ring.strokeWidth;
        if (ring.backgroundColor != 0) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(ring.backgroundColor);
            canvas.drawCircle(cx, cy, Math.min(bounds.width(), bounds.height()) / 2f, bg);
        }
        paint.setColor(ring.color());
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, rotation, 270f, false, paint);
        // Arrow head at the end of the arc.
        double end = Math.toRadians(rotation + 270f);
        float ex = cx + (float) (radius * Math.cos(end));
        float ey = cy + (float) (radius * Math.sin(end));
        arrow.reset();
        arrow.moveTo(-ring.arrowWidth / 2f, 0);
        arrow.lineTo(ring.arrowWidth / 2f, 0);
        arrow.lineTo(0, ring.arrowHeight);
        arrow.close();
        canvas.save();
        canvas.translate(ex, ey);
        canvas.rotate(rotation + 270f);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(ring.color());
        canvas.drawPath(arrow, fill);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
        rotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
