/*
 * Draws a stadium-shaped track (top half circle, right side, bottom half circle, left side) either
 * as a whole outline or as a dashed stroke covering progress percent of it. onDraw derives the
 * geometry from the canvas size and builds and measures the full path once. It then finds which
 * segment the progress end falls in and places the Lottie ball from setLottie at the same distance
 * along the path. updateProgress and the setters only store values and invalidate; all drawing
 * happens in onDraw.
 */
package com.melratec.game.cash.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.security.util.ScreenUtil;

public class SquareProgressView extends View {
    /**
     * Inset of the track from the view edges, the same 2dp as the paint strokes; computed once
     * when the class loads.
     */
    public static final int strokeWidth = ScreenUtil.dpToPx(2);
    private Paint progressPaint;
    private Paint borderPaint;
    private Canvas canvas;
    private Paint trackPaint;
    private boolean flagM = false;
    private float gap = 20;
    private float widthInDp = 10;
    LottieAnimationView ballAnim;
    private Path path;
    private float strokeWidthPx = 0;
    private boolean outline = false;
    private boolean startline = false;

    private boolean showProgress = false;
    private boolean centerline = false;
    private boolean clearOnHundred = false;
    private boolean indeterminate = false;
    private int drawMode = 1;
    private double progress;
    private float radius;
    private double sideLength;
    private double perimeter;
    private double topRatio;
    private double rightRatio;
    private double bottomRatio;
    private boolean ballVisible;
    /**
     * Set once a canvas size looks real; until then the geometry is recomputed on every draw.
     */
    private boolean sized;
    private int viewWidth;
    private int viewHeight;
    private PathMeasure pathMeasure = new PathMeasure();

    public SquareProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SquareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * The progress paint dashes 14 px on and 4 px off; the track paint is solid.
     */
    private void initPaints(Context context) {
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#FFC647"));
        progressPaint.setStrokeWidth(ScreenUtil.dpToPx(2));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        PathEffect e = new DashPathEffect(new float[]{14, 4}, 0);
        progressPaint.setPathEffect(e);
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#CC985600"));
        trackPaint.setStrokeWidth(ScreenUtil.dpToPx(2));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setColor(context.getResources().getColor(android.R.color.black));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        super.onDraw(canvas);

        // A canvas of full screen width or of height 1 is not taken as the view's own size. For a
        // 100 x 300 canvas with a 6 px inset: radius 44, sideLength 200, perimeter about 676.5,
        // topRatio about 0.204, rightRatio 0.5, bottomRatio about 0.704, and the left side takes
        // the rest.
        if (!sized) {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
            if (viewWidth != ScreenUtil.getScreenWidth() && viewHeight != 1) {
                sized = true;
            }
            // viewWidth / 2 is integer division, so an odd width loses half a pixel.
            radius = viewWidth / 2 - strokeWidth;
            sideLength = (viewHeight - radius * 2) - strokeWidth * 2;
            perimeter = (radius * Math.PI * 2) + sideLength * 2;
            // Each ratio is the share of the perimeter up to the end of a segment: first the top
            // arc, then the right side, then the bottom arc.
            topRatio = (float) ((radius * Math.PI) / perimeter);
            rightRatio = (float) (topRatio + (viewHeight - 2 * radius - strokeWidth * 2) / perimeter);
            bottomRatio = rightRatio + topRatio;
        }
        strokeWidthPx = ScreenUtil.dpToPx(widthInDp);
        // Built once. Both arcs use squares the width minus twice the inset across, at the top and
        // bottom of the view. For an even width, the right side therefore runs from y = width/2 to
        // height - width/2, a length equal to sideLength.
        if (path == null &&
                !(canvas.getWidth() == ScreenUtil.getScreenWidth() && canvas.getHeight() == 1)) {
            // 轨道：上半圆 → 右边 → 下半圆 → 左边
            path = new Path();
            path.moveTo(strokeWidth + 0, strokeWidth + radius);
            Rect trackRect = new Rect(strokeWidth, strokeWidth,
                    canvas.getWidth() - strokeWidth, canvas.getWidth() - strokeWidth);
            path.arcTo(new RectF(trackRect), 180, 180);
            path.lineTo(canvas.getWidth() - strokeWidth, canvas.getHeight() - canvas.getWidth() / 2);
            Rect rightArcRect = new Rect(strokeWidth, canvas.getHeight() - canvas.getWidth() + strokeWidth,
                    canvas.getWidth() - strokeWidth, canvas.getHeight() - strokeWidth);
            path.arcTo(new RectF(rightArcRect), 0, 180);
            path.lineTo(strokeWidth + 0, canvas.getWidth()/2);
            pathMeasure.setPath(path, false);
        }
        if (path != null) {
            if (outline) {
                // Outline mode draws only the full track and never touches the ball, so the outer
                // view needs no Lottie view.
                canvas.drawPath(path, trackPaint);
            } else {
                // Zero progress draws nothing and leaves the ball as it was.
                if (progress != 0) {
                    final double targetProgress = progress / 100d;
                    // Top arc: the sweep grows with the share of topRatio used. At targetProgress
                    // 0.102 with topRatio 0.204, the arc sweeps 90 degrees, to the top of the
                    // circle.
                    if (targetProgress > 0 && targetProgress <= topRatio) {
                        float arcProgressV = (float) (targetProgress / topRatio);
                        Path progressPath = new Path();
                        progressPath.moveTo(strokeWidth + 0, strokeWidth + radius);
                        Rect progressRect = new Rect(strokeWidth, strokeWidth, canvas.getWidth() - strokeWidth, canvas.getWidth() - strokeWidth);
                        progressPath.arcTo(new RectF(progressRect), 180, 180*arcProgressV);
                        canvas.drawPath(progressPath, progressPaint);
                    } else if (targetProgress > topRatio && targetProgress <= rightRatio) {
                        Path progressPath = new Path();
                        progressPath.moveTo(strokeWidth + 0, strokeWidth + radius);
                        Rect progressRect = new Rect(strokeWidth, strokeWidth, canvas.getWidth() - strokeWidth, canvas.getWidth() - strokeWidth);
                        progressPath.arcTo(new RectF(progressRect), 180, 180);
                        // With the example geometry, progress 30 gives (0.3 - 0.204) / 0.296,
                        // about 0.32, so the line ends near y = 200 * 0.32 + 6 + 44, about 115.
                        float lineProgressV = (float) ((targetProgress - topRatio) / (sideLength / perimeter));
                        progressPath.lineTo(canvas.getWidth() - strokeWidth, (float) (sideLength * lineProgressV + strokeWidth + radius));
                        canvas.drawPath(progressPath, progressPaint);
                    } else if (targetProgress > rightRatio && targetProgress <= bottomRatio) {
                        Path progressPath = new Path();
                        progressPath.moveTo(strokeWidth + 0, strokeWidth + radius);
                        Rect progressRect = new Rect(strokeWidth, strokeWidth, canvas.getWidth() - strokeWidth, canvas.getWidth() - strokeWidth);
                        progressPath.arcTo(new RectF(progressRect), 180, 180);
                        progressPath.lineTo(canvas.getWidth() - strokeWidth, canvas.getHeight() - canvas.getWidth() / 2);
                        // topRatio also serves as the bottom arc's share, since both arcs have the
                        // same radius.
                        float arcProgressV = (float) ((targetProgress - rightRatio) / topRatio);
                        Rect rightArcRect = new Rect(strokeWidth, canvas.getHeight() - canvas.getWidth() + strokeWidth,
                                canvas.getWidth() - strokeWidth, canvas.getHeight() - strokeWidth);
                        progressPath.arcTo(new RectF(rightArcRect), 0, (180 * arcProgressV));
                        canvas.drawPath(progressPath, progressPaint);
                    } else if (targetProgress > bottomRatio && targetProgress <= 1) {
                        Path progressPath = new Path();
                        progressPath.moveTo(strokeWidth + 0, strokeWidth + radius);
                        Rect progressRect = new Rect(strokeWidth, strokeWidth, canvas.getWidth() - strokeWidth, canvas.getWidth() - strokeWidth);
                        progressPath.arcTo(new RectF(progressRect), 180, 180);
                        progressPath.lineTo(canvas.getWidth() - strokeWidth, canvas.getHeight() - canvas.getWidth() / 2);
                        Rect rightArcRect = new Rect(strokeWidth, canvas.getHeight() - canvas.getWidth() + strokeWidth,
                                canvas.getWidth() - strokeWidth, canvas.getHeight() - strokeWidth);
                        progressPath.arcTo(new RectF(rightArcRect), 0, 180);
                        float lineProgressV = (float) ((targetProgress - bottomRatio) / (sideLength / perimeter));
                        // The left side is walked upward, from the bottom arc's end back toward
                        // the start point.
                        progressPath.lineTo(strokeWidth + 0, (float) ((radius + strokeWidth) + sideLength * (1 - lineProgressV)));
                        canvas.drawPath(progressPath, progressPaint);
                    }
                    float[] pos = new float[2];
                    // The ball sits at the same fraction of the measured length. PathMeasure pins
                    // the distance to the path, so progress above 100, which draws no stroke,
                    // leaves the ball at the path's end.
                    pathMeasure.getPosTan((float) (targetProgress * pathMeasure.getLength()), pos, null);

                    // Subtracting half of 35 dp centres a view of that size on the point; the 10
                    // dp and 20 dp terms shift it further right and down.
                    final float xPos = pos[0] + ScreenUtil.dpToPx(10) - ScreenUtil.dpToPx(35) / 2;
                    final float yPos = pos[1] + ScreenUtil.dpToPx(20) - ScreenUtil.dpToPx(35) / 2;
                    ballAnim.setX(xPos);
                    ballAnim.setY(yPos);
                    if (ballVisible) {
                        if (ballAnim.getVisibility() != VISIBLE) {
                            // Showing is posted to the ball view's queue, while hiding happens at
                            // once.
                            ballAnim.post(new Runnable() {
                                @Override public void run() {
                                    ballAnim.setVisibility(VISIBLE);
                                }
                            });
                        }
                        if (!ballAnim.isAnimating()) {
                            ballAnim.playAnimation();
                        }
                    } else {
                        ballAnim.setVisibility(GONE);
                    }
                }
            }
        }
    }

    public double getProgress() {
        return progress;
    }

    // progress 取值 0~100
    public final void updateProgress(double progress, boolean ballVisible) {
        this.progress = progress;
        this.ballVisible = ballVisible;
        invalidate();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Only the progress paint takes the new width; the inset and the track stroke stay at 2dp.
     */
    public void setWidthInDp(int dpWidth) {
        widthInDp = dpWidth;
        progressPaint.setStrokeWidth(ScreenUtil.dpToPx(widthInDp));
        invalidate();
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
        invalidate();
    }

    public void setStartline(boolean startline) {
        this.startline = startline;
        invalidate();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    private float textSize = 10;

    private PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER);

    public void setPercentStyle(PercentStyle percentStyle) {
        this.percentStyle = percentStyle;
        invalidate();
    }

    public PercentStyle getPercentStyle() {
        return percentStyle;
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        this.clearOnHundred = clearOnHundred;
        invalidate();
    }

    public void setCenterline(boolean centerline) {
        this.centerline = centerline;
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    /**
     * Must be called before any non-outline draw with nonzero progress, since onDraw moves this
     * view.
     */
    public void setLottie(LottieAnimationView animationView) {
        this.ballAnim = animationView;
    }

    /**
     * Leaves ballVisible unchanged, so a later redraw with nonzero progress and ballVisible still
     * true shows the ball again.
     */
    public final void hideBall() {
        ballAnim.cancelAnimation();
        ballAnim.setVisibility(GONE);
    }

}
