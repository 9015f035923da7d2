package com.melratec.game.main.page.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class BlockViewPager extends ViewPager {
    private boolean pageEnabled = true;

    public BlockViewPager(Context context) {
        super(context);
    }

    public BlockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEnabled(boolean enabled) {
        this.pageEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pageEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageEnabled && super.onTouchEvent(ev);
    }
}
