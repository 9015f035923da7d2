/*
 * Reserves and paints divider gaps between RecyclerView items using the theme's listDivider
 * drawable. The DividerRule decides per adapter position whether each item gets space on its
 * right, its bottom, both or neither, while drawing paints strips beside every visible child.
 */
package com.melratec.game.widget.recyclerpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PageDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only the theme's android:listDivider attribute is read; its intrinsic size sets every gap.
     */
    private static final int[] ATTRS = new int[]{

            android.R.attr.listDivider
    };
    private Drawable divider;
    DividerRule judge;

    public PageDividerDecoration(Context context, DividerRule judgeLast) {
        // A rule is required because getItemOffsets consults it for every item.
        if (judgeLast == null) {
            throw new IllegalArgumentException("pageDecorationLastJudge must be no null");
        }
        judge = judgeLast;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view,
                                     RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // Checks run in priority order: no divider beats right-only, which beats bottom-only; an
        // item matching none reserves both edges. With a 2 x 3 divider a right-only item gets 2 px
        // on the right, a default item 2 px right and 3 px bottom.
        if (judge.hasNoDivider(position)) {
            outRect.set(0, 0, 0, 0);
        } else if (judge.hasRightDivider(position)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (judge.hasBottomDivider(position)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // First pass paints a horizontal strip under each child, stretched past its right edge by
        // the divider width so it also fills the corner where the vertical strip meets it; e.g.
        // child right 200 with divider width 2 ends at 202. Neither pass consults the rule.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        childCount = parent.getChildCount();
        // Second pass paints a vertical strip to the right of each child, spanning its height plus
        // margins.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
