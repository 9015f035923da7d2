/*
 * Drives a slide-and-fade of a rectangle within a view: a 400 ms ValueAnimator runs from 0 to a
 * quarter of the rect's width, and each frame sets offset and alpha and calls frameListener so the
 * owner can redraw. When the animation ends, animating is cleared, offset goes back to 0 and
 * callback.onEnd runs, so frameListener and callback must be set before start.
 * RectInvalidateFrameListener is a frame listener that redraws only the rect;
 * RectShiftUpdateListener moves the rect itself.
 */
package com.melratec.game.main.page.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

public final class RectSlideAnimator {
    public ValueAnimator animator;
    public Rect rect;
    public int offset = 0;
    public String tag;
    public int alpha;
    public int slideDistance;
    public boolean animating = false;
    OnFrameListener frameListener;
    AnimationCallback callback;
    final View view;
    private final int maxAlpha;
    private Rect originalRect;
    private int minSteps;
    private int maxSteps;
    private int stepSize;

    public RectSlideAnimator(final View view, Rect rect, String s) {
        maxAlpha = 255;
        minSteps = 2;
        maxSteps = 2;
        stepSize = 4;
        this.view = view;
        this.rect = rect;
        // rect is kept as given, so changes made through it are shared with the caller;
        // originalRect is a separate copy of the starting bounds.
        originalRect = new Rect(rect);
        this.tag = s;
        slideDistance = (rect.right - rect.left) / 4;
        animator = ValueAnimator.ofFloat(0, slideDistance);
        animator.setDuration(400);
        // Integer division: a width of 200 gives slideDistance 50 and alphaStep 5, so alpha falls
        // from 255 to 5; a rect narrower than 4 pixels makes slideDistance 0 and this division
        // throws ArithmeticException.
        final int alphaStep = 255 / slideDistance;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public final void onAnimationUpdate(ValueAnimator animation) {
                // Frames only count once onAnimationStart has set animating, which ValueAnimator
                // calls before the first update.
                if (RectSlideAnimator.this.animating) {
                    float animatedValue = (Float) animation.getAnimatedValue();
                    offset = (int) animatedValue;
                    alpha = (int) (255.0F - animatedValue * alphaStep);
                    frameListener.onFrame();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator animation) {
                animating = true;
            }

            public final void onAnimationEnd(Animator animation) {
                animating = false;
                // Only offset is reset; alpha keeps its value from the last frame.
                offset = 0;
                callback.onEnd();
            }

            public final void onAnimationRepeat(Animator animation) {
            }

            // On cancel, ValueAnimator still calls onAnimationEnd afterwards, so the reset and
            // onEnd run there.
            public final void onAnimationCancel(Animator animation) {
            }
        });
    }

    public interface AnimationCallback {
        void onStart();

        void onEnd();
    }

    public interface OnFrameListener {
        void onFrame();
    }

    static final class RectShiftUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final RectSlideAnimator slideAnimator;

        RectShiftUpdateListener(RectSlideAnimator slideAnimator) {
            this.slideAnimator = slideAnimator;
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
            // The value is cast to Integer, so this listener only fits an int animator; each frame
            // adds the current value to left and right, so the shifts build up rather than replace
            // each other.
            this.slideAnimator.rect.left = this.slideAnimator.rect.left + (Integer) animation.getAnimatedValue();
            this.slideAnimator.rect.right = this.slideAnimator.rect.right + (Integer) animation.getAnimatedValue();
            this.slideAnimator.view.invalidate();
        }
    }

    static final class RectInvalidateFrameListener implements RectSlideAnimator
            .OnFrameListener {
        final RectSlideAnimator slideAnimator;

        RectInvalidateFrameListener(RectSlideAnimator slideAnimator) {
            this.slideAnimator = slideAnimator;
        }

        public final void onFrame() {
            // Redraws only the area inside rect instead of the whole view.
            this.slideAnimator.view.invalidate(this.slideAnimator.rect);
        }
    }
}
