package com.melratec.game.main.page.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose content is clipped to rounded corners (setCornerRadius, in px).
 */
public class RoundRecyclerView extends RecyclerView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int cornerRadius;

    public RoundRecyclerView(Context context) {
        super(context);
    }

    public RoundRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.draw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
