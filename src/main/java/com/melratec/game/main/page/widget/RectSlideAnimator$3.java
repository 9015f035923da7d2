package com.melratec.game.main.page.widget;

import android.animation.ValueAnimator;

final class RectSlideAnimator$3 implements ValueAnimator.AnimatorUpdateListener {
    final RectSlideAnimator slideAnimator;

    RectSlideAnimator$3(RectSlideAnimator slideAnimator) {
        this.slideAnimator = slideAnimator;
    }

    /**
     * Adds the current value to a rect that has already been shifted, so the movement accumulates
     * frame by frame. The value is unboxed as Integer, so the animator must produce ints.
     */
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.slideAnimator.rect.left = this.slideAnimator.rect.left + (Integer) animation.getAnimatedValue();
        this.slideAnimator.rect.right = this.slideAnimator.rect.right + (Integer) animation.getAnimatedValue();
        this.slideAnimator.view.invalidate();
    }
}
