package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel of the chat input: a grid of cells (games or emoji) with the given number of columns.
 * The rows count is kept as the page height in cells; the grid scrolls as one page.
 */
public class PagerMenu extends FrameLayout {
    /**
     * Told the current page and the page count when the adapter is set.
     */
    public interface PageChangeListener {
        void onPageChanged(int page, int pageCount);
    }

    private final RecyclerView grid;
    private int columns = 4;
    private int rows = 2;
    private PageChangeListener pageChangeListener;

    public PagerMenu(Context context) {
        this(context, null);
    }

    public PagerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, columns));
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        grid.setLayoutManager(new GridLayoutManager(getContext(), columns));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        grid.setAdapter(adapter);
        if (pageChangeListener != null) {
            int perPage = Math.max(1, columns * rows);
            int count = adapter == null ? 0 : adapter.getItemCount();
            pageChangeListener.onPageChanged(0, Math.max(1, (count + perPage - 1) / perPage));
        }
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
