/*
 * Adds spacing between RecyclerView cells for grid and staggered grid managers. getItemOffsets
 * splits the horizontal gaps across the columns so each cell loses the same total width, and puts
 * bottom spacing under every row but the last. onDraw fills the gap below and to the right of each
 * child with a paint of color 0, which is fully transparent. spacing is the gap in pixels between
 * neighbouring cells and between rows.
 */
package com.melratec.game.main.page.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
        paint = new Paint(1);
        paint.setColor(0);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the layout position, so offsets follow where the item is laid out now, even while
        // adapter changes are still pending.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // spanCount keeps -1 if the manager is neither grid type, and the divisions below then use
        // -1.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        int count = parent.getAdapter().getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // true when the item sits in the last row (or column), which gets no bottom spacing
        boolean isLastRow = false;
        if (lm instanceof GridLayoutManager) {
            // Turns count into the number of rows, rounding up; example: 7 items in 3 spans gives
            // 3 rows, and position 6 sits in row 6 / 3 + 1 = 3, the last one.
            count = count % spanCount == 0 ? count / spanCount : count / spanCount + 1;
            if (count == position / spanCount + 1) {
                isLastRow = true;
            } else {
                isLastRow = false;
            }

        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) lm;
            if (staggeredLayoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                // The bound is the first position of the last row; example: 7 items in 3 spans
                // gives 6 / 3 * 3 = 6, so only position 6 counts as last.
                if (position >= (count - 1) / spanCount * spanCount) {
                    isLastRow = true;
                } else {
                    isLastRow = false;
                }
            } else if ((position + 1) % spanCount == 0) {
                isLastRow = true;
            } else {
                isLastRow = false;
            }
        }
        lm = parent.getLayoutManager();
        // the values computed here are not used
        if (lm instanceof GridLayoutManager) {
            int column = (position + 1) % spanCount;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) lm).getOrientation();
        }
        int i;
        // i is each cell's total share of the horizontal gaps and c how far each column shifts its
        // left inset; example: spacing 30 and 3 spans give i = 20 and c = 10, so columns get
        // left/right of 0/20, 10/10 and 20/0, and each pair of neighbours adds up to a gap of 30.
        i = spacing * (spanCount - 1) / spanCount;
        int c = spacing - i;
        outRect.set(c * (position % spanCount), 0, i - c * (position % spanCount), isLastRow ? 0 : spacing);
    }

    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft();
            int right = child.getRight();
            // The first strip starts below the child's bottom margin and is one spacing tall; the
            // second lies right of the child's right margin and reaches one spacing below its
            // bottom to fill the corner between strips.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
            top = child.getTop();
            bottom = child.getBottom() + spacing;
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
