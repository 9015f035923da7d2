/*
 * Layout that first draws a curtain dropping from the top and only then draws its children.
 * Attaching it to a window starts a 600 ms animation of dropProgress from 0 to 1. On each frame,
 * dispatchDraw paints a rectangle whose height follows dropProgress, capped at reachRatio, plus a
 * parabolic bulge below it. When the cap is reached, it calls ReachListener once and starts
 * drawing the children. The measured height is stretched so that the capped rectangle covers the
 * children's original height.
 */
package com.cmcm.ad.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cmcm.ad.R;

/**
 * 下拉展开的幕布View
 */
public class CurtainView extends LinearLayout {


    /**
     * Runs from 0 to 1 and is written only by the drop animator.
     */
    private float dropProgress;//下拉进度
    private Paint paint;
    private Path path;
    private DropCurve curve;
    private int curtainColor;
    private ReachListener reachListener;

    /**
     * Set once, on first reaching reachRatio, and never cleared, so the children keep drawing and
     * the listener is not called again.
     */
    private boolean reached;
    private float ratio ;
    private float reachRatio ;
    private String tag = "CurtainView";

    private static final float DEFAULT_RATIO = 0.95f;
    private static final long DROP_DURATION_MS = 600L;

    public CurtainView(Context context) {
        this(context, null);
    }

    public CurtainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurtainView);
        if (typedArray != null) {
            curtainColor = typedArray.getColor(R.styleable.CurtainView_curtainColor, 0xFFEFEFEF);
            typedArray.recycle();
        }
        ratio = DEFAULT_RATIO;
        reachRatio = DEFAULT_RATIO;

        curve = new DropCurve(reachRatio);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(curtainColor);

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Dividing by 0.95 enlarges the height so that reachRatio of it equals the content height;
        // for example, 190px becomes 200px, and 200 * 0.95 = 190.
        int height = (int) (getMeasuredHeight() / ratio);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public void setCurtainColor(int color) {
        this.curtainColor = color;
        paint.setColor(color);
    }

    public void setReachListener(ReachListener reachListener) {
        this.reachListener = reachListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts a new drop; because reached stays true, the children show at once on
        // later attaches.
        startDrop(DROP_DURATION_MS);
    }

    /**
     * Drops the curtain from the top to its full height over durationMs, redrawing each step.
     */
    public void startDrop(long durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dropProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The curtain is painted first, so the children drawn by super.dispatchDraw end up above
        // it.
        drawDownDrop(canvas);
        //回调到达高度
        if (getDropRectRatio() >= reachRatio && !reached) {
            reached = true;
            if (reachListener != null) {
                reachListener.onReach();
            }
        }
        // Until the curtain reaches its cap, the children are skipped and only the falling curtain
        // is visible.
        if (!reached) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    private float getDropRectRatio() {
        // Caps the rectangle at reachRatio; progress beyond it only feeds the curve.
        if (dropProgress >= reachRatio) {
            return reachRatio;
        }
        return dropProgress;
    }

    /**
     * 绘制下拉的幕布效果
     * @param canvas 画布
     */
    private void drawDownDrop(Canvas canvas) {
        int canvasWidth = getMeasuredWidth();
        int canvasHeight = getMeasuredHeight();

        // 抛物线：-factor * (x - startX) * (x - endX)
        float curveScale = -curve.factor * (dropProgress - curve.startX) * (dropProgress - curve.endX);
        // Small or negative parabola values are dropped, so no curve is drawn near the start and
        // end of the drop.
        if (curveScale <= 0.01f) {
            curveScale = 0.0f;
        }

        float dropRectRatio = getDropRectRatio();
        float dropRectEnd = canvasHeight * dropRectRatio;
        // Example: height 200, rectangle ratio 0.5 and scale 0.1 put the rectangle's bottom at 100
        // and the curve's control point at 120.
        float curveEnd = canvasHeight * curveScale + canvasHeight * dropRectRatio;

        // 调试信息，构造后未输出
        new StringBuilder("drawDownDrop   ").append((int) dropRectEnd).append("(").append(dropRectRatio).append(") ")
                .append((int) curveEnd).append("(").append(curveScale).append(")");
        //绘制矩形
        canvas.drawRect(0, 0, canvasWidth, dropRectEnd, paint);

        if (curveScale > 0) {
            //绘制曲线
            path.reset();
            path.moveTo(0, dropRectEnd);
            // Quadratic curve from the rectangle's bottom-left to its bottom-right, pulled down by
            // a middle control point; its lowest point lies halfway there, at 110 in the example
            // above.
            path.quadTo(canvasWidth / 2, curveEnd, canvasWidth, dropRectEnd);
            canvas.drawPath(path, paint);
        }

    }

    /**
     * 幕布到达可见区域的回调
     */
    public interface ReachListener {
        /**
         * 幕布到达指定位置时的回调
         */
        void onReach();
    }
}
