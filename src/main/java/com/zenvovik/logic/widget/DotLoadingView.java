/*
 * Draws a looping loading animation of six copies of one drawable, placed as dots inside the
 * view's square area. The constructor builds the repeating animator and the dot states, and
 * onLayout positions each dot's bounds. While the view is attached, every animator tick stores a
 * shared offset and redraws. onDraw turns that offset into each dot's alpha and size, so the three
 * phase groups brighten and fade in turn. Dot bounds are only set in onLayout, so nothing is
 * placed until a layout pass has run with changed set.
 */
package com.zenvovik.logic.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class DotLoadingView extends View {

    private Point      center;

    /**
     * Chooses the layout in onLayout: 1 places four dots in a compact group, and any other value
     * places all six.
     */
    private int        mode             = 0;

    private Drawable   icon;

    private ValueAnimator animator;

    /** "足迹"的6个位置 */
    private List<DotState> dots;

    /** 视图内居中的最大正方形 */
    private RectF      outerBounds;

    /** outerBounds内接圆的内接正方形 */
    private RectF     innerBounds;

    /**
     * The constructor always overwrites this 1500 default with its dot_width argument.
     */
    private int       durationMs       = 1500;

    /**
     * 0x4d is 77, the dimmest alpha a dot reaches; the brightening span is 255 - 77 = 178.
     */
    private int       baseAlpha        = 0x4d;

    /**
     * Current animator value in the range 0 to 356, written by the update listener and read by
     * onDraw.
     */
    private int       animatedAlpha;

    /**
     * Size factor used at baseAlpha; it grows linearly to 1 as alpha reaches 255.
     */
    private float     minScale         = 0.7F;

    public DotLoadingView(Context context, Drawable drawable, int dot_width, int dot_height) {
        super(context, null);

        icon = drawable;
        // dot_width is used as the animation period in milliseconds, and dot_height is used as the
        // layout mode.
        this.durationMs = dot_width;
        this.mode = dot_height;

        // The range 0..2*(255-77) = 0..356 covers one full fade up and fade down for a dot, so the
        // infinite repeat loops smoothly.
        animator = ValueAnimator.ofInt(0, (255 - baseAlpha) * 2);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // A null interpolator makes ValueAnimator run linearly, so the alpha changes at a constant
        // rate.
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedAlpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });

        dots = new ArrayList<>();
        // i % 3 gives phases 0,1,2,0,1,2, so alpha starts at 77, 166 or 255 and scale at 0.7, 0.85
        // or 1.0; dots i and i+3 always pulse together.
        for (int i = 0; i < 6; i++) {
            RectF rectF = new RectF();
            int   ai    = i % 3;
            int   alpha = baseAlpha + (255 - baseAlpha) * ai / 2;
            float scale = minScale + ai * (1F - minScale) / 2F;
            DotState dot = new DotState(rectF, alpha, scale);
            dots.add(dot);
        }

        outerBounds = new RectF();
        innerBounds = new RectF();
        center = new Point();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Forces a square that uses the smaller measured side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are only recomputed when the layout actually changed, because dot positions
        // depend only on size.
        if (changed) {
            int w = right - left;
            int h = bottom - top;

            int width  = Math.min(w, h);
            int height = Math.min(w, h);

            center.x = w / 2;
            center.y = h / 2;

            outerBounds.set(center.x - width / 2f, center.y - height / 2f, center.x + width / 2, center.y + height / 2);
            // Dividing by about sqrt(2) gives the square inscribed in the circle that fits the
            // outer square. For width 200: 200/1.415 = 141.3, cut to 141, half-side 70.5.
            float inner = (int) (width / 1.415f) / 2f;
            innerBounds.set(center.x - inner, center.y - inner, center.x + inner, center.y + inner);

            // These hold the same DotState objects whose bounds are set below. Each later dot
            // reads an earlier dot's new bounds, so the set calls must stay in this order.
            DotState dot0 = dots.get(0);
            DotState dot1 = dots.get(1);
            DotState dot2 = dots.get(2);
            DotState dot3 = dots.get(3);
            DotState dot4 = dots.get(4);

            if (mode == 1) {
                float widthUnit = outerBounds.width() * 0.044F;
                // Dots keep a 1 : 1.33 width-to-height ratio, and each later dot shrinks, to 0.836
                // and then 0.77 of the first width.
                float heightUnit = widthUnit * 1.33F;
                dots.get(0).bounds.set(innerBounds.left + 4 * widthUnit, innerBounds.top, innerBounds.left + 5 * widthUnit, innerBounds.top + heightUnit);
                float w0 = widthUnit * 0.836F;
                float h0 = w0 * 1.33F;
                dots.get(1).bounds.set(innerBounds.right - w0 * 5.75F, dot0.bounds.top + h0 * 0.25F, innerBounds.right - w0 * 4.75F, dot0.bounds.top + h0 * 1.25F);

                float w1 = widthUnit * 0.77F;
                float h1 = w1 * 1.33F;
                dots.get(2).bounds.set(dot1.bounds.right + w1, dot1.bounds.bottom + h1 * 1.5F, dot1.bounds.right + w1 * 2F, dot1.bounds.bottom + h1 * 2.5F);

                float w2 = dot0.bounds.left - w1 * 2F;
                float h2 = dot0.bounds.bottom + h1 * 2F;
                dots.get(3).bounds.set(w2, h2, w2 + w1, h2 + h1);

                // Empty bounds clip everything in onDraw, so this mode shows only four dots.
                dots.get(4).bounds.set(0, 0, 0, 0);
                dots.get(5).bounds.set(0, 0, 0, 0);
            } else {
                // Twice the compact-mode unit: each full-size dot is 8.8% of the outer side, for
                // example 17.6 px for a 200 px view.
                float widthUnit = outerBounds.width() * 0.088F;
                float heightUnit = widthUnit * 1.33F;
                dots.get(0).bounds.set(innerBounds.left, innerBounds.top + heightUnit * 0.5F, innerBounds.left + widthUnit, innerBounds.top + heightUnit * 1.5F);
                float w0 = widthUnit * 0.836F;
                float h0 = w0 * 1.33F;
                dots.get(1).bounds.set(innerBounds.right - w0, dot0.bounds.top - h0 * 1F / 4F, innerBounds.right, dot0.bounds.top + h0 * 3F / 4F);

                float w1 = widthUnit * 0.77F;
                float h1 = w1 * 1.33F;
                dots.get(2).bounds.set(dot1.bounds.centerX(), innerBounds.bottom - h1 * 4F, dot1.bounds.centerX() + w1, innerBounds.bottom - h1 * 3F);

                float w2 = widthUnit * 0.58F;
                float h2 = w2 * 1.33F;
                float dotLeft = innerBounds.left + innerBounds.width() * 0.37F;
                float dotTop = dot0.bounds.bottom - h2 * 1.25F;
                dots.get(3).bounds.set(dotLeft, dotTop, dotLeft + w2, dotTop + h2);
                // Dots 4 and 5 chain off dot 0, dot 2, dot 3 and dot 4, so they must be set after
                // those.
                dots.get(4).bounds.set(dot0.bounds.centerX() - w2 / 2F, dot2.bounds.centerY(), dot0.bounds.centerX() + w2 / 2F, dot2.bounds.centerY() + h2);
                dots.get(5).bounds.set(dot3.bounds.left - w2, dot4.bounds.bottom, dot3.bounds.left, dot4.bounds.bottom + h2);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon == null) {
            return;
        }

        // save/restore around each clip keeps one dot's clip from shrinking the next dot's drawing
        // area.
        for (int i = 0; i < 6; i++) {
            DotState dot = dots.get(i);

            canvas.save();
            canvas.clipRect(dot.bounds);

            int alpha;
            // Alpha follows a triangle wave offset by the dot's phase. For a dot starting at 166
            // with animatedAlpha 100, the sum is 266, which exceeds 255 but not 433, so alpha =
            // 255 - (100 - 89) = 244.
            if (dot.alpha + animatedAlpha <= 255) { // 线性增加至255
                alpha = dot.alpha + animatedAlpha;
            } else if (dot.alpha + animatedAlpha <= 255 * 2 - baseAlpha) { // 线性下降至baseAlpha
                alpha = 255 - ((animatedAlpha - (255 - dot.alpha)));
            } else { // 线性增加
                // The wrap-up leg: at animatedAlpha 356 the same dot gets _s = 356 - 89 - 178 =
                // 89, so alpha = 166, matching its start.
                int _s = animatedAlpha - (255 - dot.alpha) - (255 - baseAlpha);
                alpha = baseAlpha + _s;
            }

            // Size follows alpha: alpha 166 gives fraction 0.5 and scale 0.85, so the icon covers
            // 85% of its bounds.
            float fraction = (alpha - baseAlpha) / (255F - baseAlpha);
            float scale    = minScale + fraction * (1F - minScale);

            int w = (int) (dot.bounds.width() * scale / 2);
            int h = (int) (dot.bounds.height() * scale / 2);

            // One drawable is shared by all dots, so its alpha and bounds must be reset before
            // every draw.
            icon.setAlpha(alpha);
            icon.setBounds((int) (dot.bounds.centerX() - w), (int) (dot.bounds.centerY() - h), (int) (dot.bounds.centerX() + w), (int) (dot.bounds.centerY() + h));
            icon.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Per-dot state: bounds are set in onLayout, and alpha is the starting phase that onDraw adds
     * to animatedAlpha.
     */
    protected final class DotState {
        public RectF bounds;
        public int   alpha;
        public float scale;

        public DotState(RectF bounds, int alpha, float scale) {
            super();
            this.bounds = bounds;
            this.alpha = alpha;
            this.scale = scale;
        }
    }
}
