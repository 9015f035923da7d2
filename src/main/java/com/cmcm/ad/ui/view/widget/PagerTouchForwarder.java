/*
 * Forwards each touch received by the view it is set on to the inner ViewPager of the given
 * CycleViewPager, and returns whether that pager consumed it.
 */
package com.cmcm.ad.ui.view.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 将触摸事件转发给CycleViewPager中的ViewPager。
 */

public final class PagerTouchForwarder implements View.OnTouchListener {

    final CycleViewPager pager;

    public PagerTouchForwarder(CycleViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return pager.viewPager.dispatchTouchEvent(motionEvent);
    }
}
