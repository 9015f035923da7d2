/*
 * Extends GridView so it measures to the full height of all its rows instead of scrolling within a
 * limited height.
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * @Package Name : com.syrevan.com.zenvovik.logic.widget
 * @Description : 高度适应GridView，不支持滚动
 */
public class GrideViewScroll extends GridView {

    public GrideViewScroll(Context context) {
        super(context);
    }

    public GrideViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrideViewScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        // An AT_MOST spec of Integer.MAX_VALUE >> 2 leaves GridView room for every row. The shift
        // keeps the size within the bits a MeasureSpec can hold, since its top two bits carry the
        // mode.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
