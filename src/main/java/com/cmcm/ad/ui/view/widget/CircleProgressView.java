/*
 * Round countdown badge that fills a circle, draws a white ring whose sweep shrinks as progress
 * grows, and centers the skip text inside it. Progress is a 0 to 1 fraction, set either directly
 * through setProgress or by startAnimation over a duration, and both paths trigger a redraw.
 * onMeasure must run before onDraw, because it records the size and builds the ring bounds from
 * it.
 */
package com.cmcm.ad.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;

public class CircleProgressView extends View {

    private Paint bgPaint;
    private Paint ringPaint;
    private Paint textPaint;
    /**
     * Ring stroke in pixels; half of it is also the inset of the ring bounds.
     */
    private int strokeWidth = 2;
    private int viewWidth;
    private int viewHeight;
    /**
     * Fraction from 0 to 1; the ring sweeps 360 * (1 - progress) degrees, so 0 draws a full circle
     * and 1 draws nothing.
     */
    private float progress;

    private RectF arcBounds;
    private String skipText = null;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.splash_ad_progress_tips_bg));

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getResources().getColor(R.color.white));

        skipText = getResources().getString(R.string.splash_guide_skip);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景圆
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, bgPaint);

        //绘制进度圆环
        canvas.drawArc(arcBounds, 0, 360 * (1 - progress), false, ringPaint);

        //绘制跳过文案
        textPaint.setTextSize(viewWidth / 3);
        // Font top is negative and bottom positive, so the baseline below centers the text
        // vertically; with width 90, top -30 and bottom 8, it is (90 - 8 + 30) / 2 = 56.
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int  baseline = (viewWidth - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getResources().getString(R.string.splash_guide_skip), viewWidth / 2, baseline, textPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Insetting by half the stroke keeps the whole ring stroke inside the view.
        arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
    }

    /**
     * 设置进度
     *
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        // Example: 25 becomes 0.25, leaving a 270-degree ring; postInvalidate lets this run from a
        // non-UI thread.
        this.progress = (float) (progress * 1.0 / 100);
        postInvalidate();
    }

    /**
     * 开启动画
     * @param duration 动画时长
     */
    public final void startAnimation(long duration) {
        // A zero or negative duration starts nothing and leaves progress unchanged.
        if (duration <= 0) {
            return;
        }
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(1 , 0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (Float) valueAnimator.getAnimatedValue();
                // The animated value runs from 1 to 0, so progress climbs from 0 to 1 and the ring
                // shrinks from a full circle to nothing over the duration.
                progress = 1 - percent;
                invalidate();
            }
        });
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

}
