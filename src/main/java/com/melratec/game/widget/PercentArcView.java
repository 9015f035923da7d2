/*
 * Fills the view with a vertical gradient clipped by a very large circle, so the lower edge of the
 * shape is a shallow arc. onSizeChanged computes the circle and gradient from the view size, and
 * onDraw draws the circle as a mask and then paints the gradient rectangle through it.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class PercentArcView extends View {
    private int viewWidth;
    private int viewHeight;
    private float arcRadius;
    private RectF arcRect = new RectF();
    private int startColor;
    private int endColor;
    private Paint paint;
    private Point center;
    private LinearGradient gradient;


    public PercentArcView(Context context) {
        this(context, null);
    }

    public PercentArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PercentArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The circle mask and the SRC_IN compositing are drawn on a software layer.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        center= new Point();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getHeight();
        viewWidth = getWidth();
        // The circle's radius is twice the width and its center is 2 * width above the bottom, so
        // its lowest point touches the bottom center; e.g. w 300, h 100 gives radius 600 and
        // center y -500.
        arcRadius = viewWidth*2;
        arcRect.left = 0;
        arcRect.top = 0;
        arcRect.right = viewWidth;
        arcRect.bottom = viewHeight;
        // Large circle whose lower edge forms the visible arc
        center.x = viewWidth / 2;
        center.y = viewHeight - 2 * viewWidth;

        // Runs from the top color to the bottom color over the view's height.
        gradient = new LinearGradient(viewWidth / 2, 0f, viewWidth / 2, viewHeight, startColor, endColor, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An offscreen layer keeps the compositing to this view's pixels, not whatever is already
        // drawn under it.
        int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(center.x, center.y, arcRadius, paint);
        // SRC_IN keeps the rectangle only where the circle put pixels, giving the arc shape its
        // gradient.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        paint.setShader(gradient);
        canvas.drawRect(arcRect, paint);
        // Clears the mode before the next onDraw draws the circle again with this paint.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);

    }
}
