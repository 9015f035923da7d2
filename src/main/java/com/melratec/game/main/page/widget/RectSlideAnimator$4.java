package com.melratec.game.main.page.widget;

final class RectSlideAnimator$4 implements RectSlideAnimator
.OnFrameListener {
    final RectSlideAnimator slideAnimator;

    RectSlideAnimator$4(RectSlideAnimator slideAnimator) {
        this.slideAnimator = slideAnimator;
    }

    /**
     * Redraws only the rect's area rather than the whole view.
     */
    public final void onFrame() {
        this.slideAnimator.view.invalidate(this.slideAnimator.rect);
    }
}
