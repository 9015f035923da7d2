/*
 * Horizontal scroll view whose first child holds a row of items, and which snaps to an item's
 * start when a drag ends. onLayout recomputes one snap offset per item after every layout. On up,
 * onTouchEvent uses the drag direction and how far the scroll offset lies into the current item to
 * pick that item or the next, then smooth-scrolls to its offset. Every event also passes through a
 * gesture detector whose listener consumes nothing, and the horizontal scroll bar is hidden in
 * both constructors.
 */
package com.cmcm.ad.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class MyScrollView extends HorizontalScrollView{
    private int itemCount = 0;
    private ViewGroup contentView = null;
    private int defaultIndex = 0;

    private ArrayList<Integer> snapPositions = new ArrayList<Integer>();
    /**
     * Gap placed before every item but the first; onLayout and onTouchEvent both subtract it from
     * an item's left edge, so it must match the real spacing of the items.
     */
    private int itemMargin = 0;

    private GestureDetector gestureDetector;
    /**
     * Finger X at the last down and up events; only their difference is used, as the drag
     * direction.
     */
    private float downX = 0;
    private float upX = 0;

    public MyScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,new GestureListener());
        setHorizontalScrollBarEnabled(false);
    }

    public MyScrollView(Context context,AttributeSet attrs) {
        super(context,attrs);

        gestureDetector = new GestureDetector(context,new GestureListener());
        setHorizontalScrollBarEnabled(false);
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each item snaps to where its range in onTouchEvent starts: its left edge, less the
        // margin before it for every item but the first.
        snapPositions.clear();
        ViewGroup itemArea = (ViewGroup) getChildAt(0);
        if (itemArea != null) {
            for (int i = 0; i < itemArea.getChildCount(); i++) {
                snapPositions.add(itemArea.getChildAt(i).getLeft() - (i == 0 ? 0 : itemMargin));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bTouch = false;

        gestureDetector.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();

                int curScrollX = getScrollX();
                boolean bTouchEnd = false;
                ViewGroup item = (ViewGroup) getChildAt(0);
                if (item != null) {
                    if (item.getChildCount() > 0) {
                        View child = item.getChildAt(item.getChildCount()-1);
                        if (child != null) {
                            // When the last item's right edge lines up exactly with the view's
                            // right edge, the row is scrolled fully to its end and no snap is
                            // done.
                            if (curScrollX + getWidth() == child.getRight())
                                bTouchEnd = true;
                        }
                    }
                }

                if (bTouchEnd == false) {        //exclude full showing
                    // True when the finger moved right; a zero-length drag counts as a move left.
                    boolean bLeft = (upX-downX)>0?true:false;
                    float fCurPos = (float) getScrollX();

                    //find target item
                    int index = defaultIndex;
                    ViewGroup itemArea = (ViewGroup) getChildAt(0);
                    // Find the item whose range, widened by the margin before it, holds the scroll
                    // offset; if none does, index keeps defaultIndex.
                    for (int i = 0; i < itemArea.getChildCount(); i++) {
                        View child = itemArea.getChildAt(i);
                        int nStartPos = child.getLeft() - (i == 0 ? 0 : itemMargin);
                        int nEndPos = child.getRight();
                        int nSize = nEndPos - nStartPos;
                        if (fCurPos >= nStartPos && fCurPos <= nEndPos) {
                            // Both branches reduce to comparing the offset into the item with a
                            // ninth of its size. After a move right, the next item is picked only
                            // past 8/9 of it; otherwise it is picked once past 1/9. For a 90 px
                            // item: moving right at offset 85 picks i + 1 and at 40 picks i;
                            // moving left at offset 5 picks i and at 40 picks i + 1.
                            if (bLeft == true) {
                                if (nSize - (fCurPos-nStartPos) + nSize * 8f / 9f < nSize) {
                                    index = i + 1;
                                } else {
                                    index = i;
                                }
                            } else {
                                if (fCurPos-nStartPos + nSize * 8f / 9f < nSize) {
                                    index = i;
                                } else {
                                    index = i + 1;
                                }
                            }
                            break;
                        }
                    }

                    if (index < 0) index = 0;
                    // An index past the last item is clamped to the last one; with an empty list
                    // this gives -1, which the check below keeps from being used.
                    if (index >= snapPositions.size()) index = snapPositions.size()-1;

                    if (snapPositions.isEmpty() == false) {
                        smoothScrollTo(snapPositions.get(index), 0);
                        bTouch = true;
                    }
                }

                // Returning early keeps the base class from seeing this up event once a snap has
                // been started.
                if (bTouch) return true;
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Every callback returns false or does nothing, so feeding events to the detector never
     * changes what onTouchEvent returns.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                                      float distanceX, float distanceY) {
            return false;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                     float velocityX, float velocityY) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {

        }

        @Override
        public final void onShowPress(MotionEvent e) {

        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }
}
