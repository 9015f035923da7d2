/*
 * A text view that paints a light sweep, clipped to a background drawable, over its own text. A
 * ValueAnimator runs from 0 to 1.5 forever. While the view is attached, HighlightUpdater redraws
 * an offscreen bitmap on each frame: first the background, then the highlight image moved sideways
 * and masked with SRC_IN. It then invalidates the view, and onDraw paints that bitmap on top.
 * Detaching cancels the animator and drops the updater, and the next attach builds a new one.
 */
package com.syrevan.com.zenvovik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.syrevan.com.zenvovik.R;

import java.lang.ref.WeakReference;

public class HighlightTextView extends AppCompatTextView {

    private HighlightUpdater updater;
    private ValueAnimator animator;

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Frames above 1.0 are ignored by the updater, so one third of each 2100 ms cycle (700 ms)
        // is an idle pause between sweeps.
        animator = ValueAnimator.ofFloat(0, 1.5f);
        animator.setDuration(2100);
        animator.setStartDelay(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bgBitmap exists only after the first animation frame with a non-zero size, so until then
        // only the text is drawn.
        if (highlightEnabled && updater != null && updater.bgBitmap != null && !updater.bgBitmap.isRecycled()) {
            canvas.drawBitmap(updater.bgBitmap, 0, 0, updater.highlightPaint);
        }
    }


    /**
     * Gates both starting the animation and drawing the overlay.
     */
    private boolean highlightEnabled = true;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (highlightEnabled) {
            if (updater == null) {
                updater = new HighlightUpdater(this);
            }
            // The updater is added only when the animator is started, so a running animator never
            // gets a second listener.
            if (animator != null && !animator.isRunning()) {
                animator.start();
                animator.addUpdateListener(updater);
            }

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
        // Dropping the updater discards its cached bitmaps; the next attach allocates new ones at
        // the view's size at that time.
        updater = null;
    }

    private static final class HighlightUpdater implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Held weakly so the animator's listener does not keep the view reachable; once the
         * reference clears, updates return early.
         */
        private WeakReference<HighlightTextView> viewRef = null;
        private Paint maskPaint;
        private Paint highlightPaint;
        private Drawable bgDrawable;

        private Bitmap bgBitmap;
        private Canvas bgCanvas;

        private Bitmap highlightBitmap;
        private Canvas highlightCanvas;

        private PorterDuffXfermode xfermode;
        private Bitmap highlightImage;

        HighlightUpdater(HighlightTextView view) {
            viewRef = new WeakReference<>(view);
            maskPaint = new Paint();
            highlightPaint = new Paint();
            bgDrawable = view.getResources().getDrawable(R.drawable.reward_crop_bg);
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            // Assumes this resource decodes to a BitmapDrawable; any other drawable type makes the
            // cast throw.
            highlightImage = ((BitmapDrawable) view.getResources().getDrawable(R.drawable.button_high_light)).getBitmap();
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            if (progress > 1.0f) {
                return;
            }
            HighlightTextView view = this.viewRef == null ? null : this.viewRef.get();
            if (view == null) {
                return;
            }
            int width = view.getWidth();
            int height = view.getHeight();
            if (width == 0 || height == 0) {
                return;
            }
            // Moves the image from fully left of the view to fully right of it; with width 200 and
            // image width 50, progress 0 gives -50, 0.5 gives 100 and 1.0 gives 250.
            int dx = (int) ((width + highlightImage.getWidth() * 2) * progress - highlightImage.getWidth());
            // Both bitmaps are sized at the first frame with a non-zero size and reused after
            // that.
            if (highlightBitmap == null) {
                highlightBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            if (bgBitmap == null) {
                bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            if (bgCanvas == null) {
                bgCanvas = new Canvas(bgBitmap);
            }

            bgDrawable.setBounds(0, 0, width, height);
            bgDrawable.draw(bgCanvas);

            highlightPaint.setAlpha(255);
            if (highlightCanvas == null) {
                highlightCanvas = new Canvas(highlightBitmap);
            }
            // Wipes the previous frame's sweep so only the current position is drawn.
            highlightCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            highlightCanvas.save();
            highlightCanvas.translate(dx, 0);
            highlightCanvas.drawBitmap(highlightImage, 0, 0, highlightPaint);
            highlightCanvas.restore();

            if (progress < 0.5f) {
                highlightPaint.setAlpha(255);
            } else if (progress >= 0.5f && progress <= 0.8f) {
                // Fades linearly from 255 at 0.5 to 0 at 0.8; at 0.65, (-0.15)(-3)(255) gives 114.
                // The paint is also used in onDraw, so this alpha fades the whole overlay on
                // screen.
                highlightPaint.setAlpha((int) ((progress - 0.8f) * -3.0f * 255.0f));
            } else {
                highlightPaint.setAlpha(0);
            }
            // SRC_IN keeps highlight pixels only where bgBitmap already has content, so the sweep
            // takes the shape of the background.
            maskPaint.setXfermode(xfermode);
            bgCanvas.drawBitmap(highlightBitmap, 0, 0, maskPaint);
            // Schedules onDraw so the updated bgBitmap is shown.
            view.invalidate();
        }
    }
}
