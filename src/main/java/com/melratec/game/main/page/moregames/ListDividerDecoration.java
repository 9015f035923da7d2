/*
 * Draws a thin divider line after each item of a RecyclerView list. getItemOffsets reserves
 * dividerSize pixels of empty space below each item (or to its right in horizontal mode), and
 * onDraw paints into that gap. Drawing can come from two sources: the theme's list-divider
 * drawable and a solid-colour Paint. Each one that is non-null draws over the same rectangle.
 */
package com.melratec.game.main.page.moregames;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alterel.security.util.ScreenUtil;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * The theme attribute whose drawable the private constructor loads as the default divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Divider thickness in pixels; used both as the reserved gap and as the drawn height or width.
     */
    private int dividerSize = 1;

    private Paint dividerPaint;

    /**
     * Extra pixels added to the divider's left edge (indent) and right edge in vertical mode;
     * horizontal mode ignores both.
     */
    private int startOffset = 0;
    private int endOffset = 0;

    private int orientation = RecyclerView.VERTICAL;

    /**
     * The theme may define no listDivider, so divider can be null; onDraw checks for that before
     * using it.
     */
    private ListDividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public ListDividerDecoration(Context context, int size, int color) {
        this(context);
        dividerSize = size;
        startOffset = ScreenUtil.dpToPx(16.0F);
        endOffset = ScreenUtil.dpToPx(0.0F);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The gap must match the size onDraw paints, or the line would overlap the next item or
        // leave blank space.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == RecyclerView.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts the line below the child's bottom margin, which is where the offset
                // reserved in getItemOffsets begins.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                if (divider != null) {
                    // The Paint is drawn after the drawable, so when both exist the solid colour
                    // covers the themed divider.
                    divider.setBounds(left + startOffset, top, right + endOffset, bottom);
                    divider.draw(c);
                }
                if (dividerPaint != null) {
                    c.drawRect(left + startOffset, top, right + endOffset, bottom, dividerPaint);
                }
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // In horizontal mode the line is a full-height vertical bar just past the child's
                // right margin, with no start or end offsets.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;
                if (divider != null) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                if (dividerPaint != null) {
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }
    }
}
