package com.melratec.game.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that shows a running LoadingIndicator (a pulsing-dots loading animation).
 */
public class AVLoadingIndicatorView extends View {
    private LoadingIndicator indicator = new LoadingIndicator();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicator.setCallback(this);
    }

    public void setIndicator(LoadingIndicator indicator) {
        if (this.indicator == indicator) {
            return;
        }
        boolean running = this.indicator.isRunning();
        this.indicator.stop();
        this.indicator.setCallback(null);
        this.indicator = indicator;
        indicator.setCallback(this);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (running) {
            indicator.start();
        }
        invalidate();
    }

    /** Makes the view visible and starts the animation. */
    public void smoothToShow() {
        setVisibility(VISIBLE);
        start();
    }

    /** Stops the animation and hides the view. */
    public void smoothToHide() {
        stop();
        setVisibility(GONE);
    }

    public void start() {
        indicator.start();
    }

    public void stop() {
        indicator.stop();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }
}
