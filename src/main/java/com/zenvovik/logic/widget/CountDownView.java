/*
 * Draws a countdown bubble: a filled circle joined to one edge by a line, showing the remaining
 * number, with a close icon once it reaches zero. After that, a click inside the circle goes to
 * the close listener. Sizes, colours, direction and the start number come from attributes read
 * once in the constructor. Nothing here posts tickRunnable first. Once started, each tick lowers
 * currentNum by one, redraws and reposts itself each second while the number stays above zero.
 * stopCountDown cancels pending ticks, shows the icon and notifies the stop listener.
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrevan.com.zenvovik.R;
import com.alterel.security.util.ScreenUtil;
import com.drarivik.log.AppLog;

/**
 * 倒计时控件
 */
public class CountDownView extends View {

    /**
     * 设置变量
     */
    public int maxNum;
    private int textSize;
    private int textColor;
    private int bubbleRadius;
    private int backColor;
    private int connLength;
    private int direction;
    private Drawable closeDrawable;

    /**
     * 当前数
     */
    public int currentNum;

    /**
     * 中心坐标与区域
     */
    private int centerX;
    private int centerY;
    private Rect circleRect = new Rect();
    private Rect imageRect = new Rect();
    private Rect textBounds = new Rect();

    /**
     * 画笔
     */
    private Paint textPaint;
    private Paint bubblePaint;

    private OnClickListener closeListener;
    /**
     * Values of the direct attribute; any value other than TYPE_TOP is laid out and drawn as
     * bottom.
     */
    public static int TYPE_TOP = 1;
    public static int TYPE_BOTTOM = 2;

    public static int FINISHED_NUM = 0;
    /**
     * Inset in pixels of the close icon inside its area, computed once when the class loads.
     */
    public static int borderPadding = ScreenUtil.dpToPx(7.0F);

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        /** 属性设置 */
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        try {
            // The defaults are start number 3, text size from ScreenUtil.spToPx(18), radius and
            // line length from dpToPx(16) and dpToPx(25), and bottom direction. If a read throws,
            // the error is logged and every field after it keeps its Java default of 0 or null;
            // closeDrawable is filled in below.
            maxNum = ta.getInteger(R.styleable.CountDownView_max_num, 3);
            textSize = ta.getDimensionPixelSize(R.styleable.CountDownView_text_size,
                    ScreenUtil.spToPx(18.0F));
            textColor = ta.getColor(R.styleable.CountDownView_text_clr, 0xFF333333);
            bubbleRadius = ta.getDimensionPixelSize(R.styleable.CountDownView_bubble_radius,
                    ScreenUtil.dpToPx(16.0F));
            backColor = ta.getColor(R.styleable.CountDownView_back_color, 0xCCFFFFFF);
            connLength = ta.getDimensionPixelSize(R.styleable.CountDownView_conn_length,
                    ScreenUtil.dpToPx(25.0F));
            direction = ta.getInteger(R.styleable.CountDownView_direct, TYPE_BOTTOM);
            closeDrawable = ta.getDrawable(R.styleable.CountDownView_close_img);

        } catch (Exception e) {
            AppLog.debug(getClass().getSimpleName(), "error:" + e.getMessage());
        } finally {
            ta.recycle();
        }

        if (closeDrawable == null) {
            closeDrawable = context.getResources().getDrawable(R.drawable.award_dialog_close);
        }

        /** 初始化数据 */
        currentNum = maxNum;

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(backColor);

        // Starting from 3, successive runs show 2, 1 and then 0. At 0, onDraw switches to the
        // close icon and no further tick is posted. Reaching zero this way does not call the stop
        // listener.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                currentNum--;

                invalidate();

                if (currentNum > 0) {
                    postDelayed(tickRunnable, 1000);
                }
            }
        };


        /** 设置可点击 */
        this.setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : bubbleRadius * 2;
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : bubbleRadius * 2 + connLength;

        /** 根据方向设置矩形边界 */
        centerX = width / 2;
        // For TYPE_TOP the bubble sits at the top and the line runs down to the bottom edge;
        // otherwise the bubble sits at the bottom. circleRect is the click area that onTouchEvent
        // tests. imageRect is the icon area inset by borderPadding and spans the full view width
        // rather than the circle's width.
        if (direction == TYPE_TOP) {
            centerY = bubbleRadius;
            circleRect.set(centerX - bubbleRadius, 0, centerX + bubbleRadius, bubbleRadius * 2);
            imageRect.set(borderPadding, borderPadding, width - borderPadding, bubbleRadius * 2 - borderPadding);
        } else {
            centerY = height - bubbleRadius;
            circleRect.set(centerX - bubbleRadius, height - bubbleRadius * 2, centerX + bubbleRadius, height);
            imageRect.set(borderPadding, height - bubbleRadius * 2 + borderPadding, width - borderPadding, height - borderPadding);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /** 绘制圆圈 */
        canvas.drawCircle(centerX, centerY, bubbleRadius, bubblePaint);

        /** 绘制连接线 */
        int startY = direction == TYPE_TOP ? bubbleRadius * 2 : getMeasuredHeight() - bubbleRadius * 2;
        int endY = direction == TYPE_TOP ? getMeasuredHeight() : 0;
        canvas.drawLine(centerX, startY, centerX, endY, bubblePaint);

        /** 绘制文字或者叉图标 */
        if (currentNum == FINISHED_NUM) {
            /** 绘制叉 */
            canvas.save();
            // Clipping to imageRect keeps the drawable inside its area, and save and restore undo
            // the clip before anything else is drawn.
            canvas.clipRect(imageRect);
            closeDrawable.setBounds(imageRect);
            closeDrawable.draw(canvas);
            canvas.restore();
        } else {
            /** 绘制文字 */
            String draw = String.valueOf(currentNum);
            textPaint.getTextBounds(draw, 0, draw.length(), textBounds);
            // CENTER alignment centres the text horizontally. Adding half the glyph bounds' height
            // to centerY places the baseline so digits look vertically centred: centerY 48 and
            // bound height 24 give baseline 60.
            int y = centerY + textBounds.height() / 2;
            canvas.drawText(draw, centerX, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /** 处理倒计时结束时的点击 */
        if (currentNum == FINISHED_NUM) {
            /** 处理点击圆圈事件 */
            if (event.getAction() == MotionEvent.ACTION_UP && circleRect.contains((int) event.getX(), (int) event.getY())) {
                if (closeListener != null) {
                    closeListener.onClick(this);
                }
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public Runnable tickRunnable;

    public void setMaxNum(int maxNum) {
        // Only the maximum is stored: currentNum was copied from maxNum in the constructor and
        // keeps its value, so the number shown does not change.
        this.maxNum = maxNum;
        invalidate();
    }

    /**
     * 停止倒计时并且设置标志（圆圈闭合图标）显示
     */
    public final void stopCountDown() {
        // Removing the pending tick before forcing zero stops a queued run from taking the number
        // to -1. The stop listener is called on every call, even when the count had already ended.
        removeCallbacks(tickRunnable);
        currentNum = FINISHED_NUM;
        invalidate();

        if (stopListener != null) {
            stopListener.onStop();
        }
    }

    public void setOnCloseListener(OnClickListener l) {
        this.closeListener = l;
    }

    private OnStopListener stopListener;

    public void setOnStopListener(OnStopListener l) {
        this.stopListener = l;
    }

    public interface OnStopListener {
        void onStop();
    }
}
