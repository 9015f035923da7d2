/*
 * Lets one child container be dragged inside this layout with ViewDragHelper and snaps it to the
 * nearer horizontal edge when released. The container is the second child, and onFinishInflate
 * takes it and its first TextView child once XML inflation is done. The drag callback clamps moves
 * within the paddings and sets targetLeft and targetTop on release. computeScroll animates toward
 * that target. onLayout re-applies the target after every pass and shifts the container by 120dp
 * when the TextView's visibility changes.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.security.util.ScreenUtil;

public class DragView extends RelativeLayout {

    private boolean verticalMove = true;
    private boolean snappedLeft;
    private ViewDragHelper dragHelper;
    private ViewGroup dragContent;
    private Point lastPosition = new Point();
    private int targetLeft;
    private int targetTop;

    private boolean firstLayout = true;

    private TextView statusText;
    private int lastVisibility;

    private boolean shouldShift = false;
    private boolean pendingShift;

    final class DragViewCallback extends ViewDragHelper.Callback {

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be dragged; other children keep their touches.
            return child == dragContent;
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = DragView.this.getPaddingLeft();
            // Keeps the content inside both paddings; e.g. width 1080, 20px padding each side and
            // child 200 give 20 to 860.
            final int rightBound = getWidth() - child.getWidth() - DragView.this.getPaddingRight();
            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);

            return newLeft;
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = DragView.this.getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight() - topBound;
            // E.g. height 1920, no padding and child 300 give a top between 0 and 1620.
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);

            return newTop;
        }

        @Override
        public final int getViewHorizontalDragRange(View child) {
            return DragView.this.getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public final int getViewVerticalDragRange(View child) {
            return DragView.this.getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public final void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean touchesLeftSide;
            final int childWidth = releasedChild.getWidth();
            final int parentWidth = DragView.this.getMeasuredWidth();
            final int left = releasedChild.getLeft();
            final int centerLeft = left+childWidth/2;

            if (releasedChild == dragContent) {
                // Snap to the horizontal edge nearest to the content's center
                touchesLeftSide = centerLeft - parentWidth /2 < 0;
                snappedLeft = touchesLeftSide;
                // Example: parent 720, child 240 and left 200 give center 320, which is below 360,
                // so the content snaps to 0; otherwise it snaps to 480.
                targetLeft = snappedLeft?0:parentWidth - childWidth;
                // With verticalMove false, the top comes back to the previous target, so a release
                // changes only the horizontal position.
                targetTop = verticalMove?releasedChild.getTop():DragView.this.targetTop;
                dragHelper.settleCapturedViewAt(targetLeft, targetTop);
                invalidate();
            }
        }
    }

    private ViewDragHelper.Callback dragCallback = new DragViewCallback();

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    public DragView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires a ViewGroup as the second child with a TextView as its own first child;
        // otherwise these casts fail during inflation.
        dragContent = (ViewGroup) getChildAt(1);
        statusText= (TextView)dragContent.getChildAt(0);
        lastVisibility = statusText.getVisibility();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consuming keeps the helper receiving the whole gesture, including touches that
        // begin outside the content.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content is placed again below, so RelativeLayout's own placement does not undo a
        // drag.
        super.onLayout(changed, l, t, r, b);

        if(firstLayout){
            if(dragContent == null){
                dragContent = (ViewGroup) getChildAt(1);
            }
            // The content's position after the first layout becomes the starting target.
            targetLeft=dragContent.getLeft();
            targetTop=dragContent.getTop();
            firstLayout = false;
        }
        try{
            if(statusText == null){
                statusText= (TextView)dragContent.getChildAt	(0);
                lastVisibility = statusText.getVisibility();
            }
            // onFinishInflate already stored the first visibility, so only later changes are
            // detected here.
            if(lastVisibility != statusText.getVisibility()){
                lastVisibility =  statusText.getVisibility();
                shouldShift = true;
                pendingShift = true;
            }

            // Move the content by 120dp whenever the status text is shown or hidden
            if(shouldShift && pendingShift){
                pendingShift = false;
                // Shown moves the content left by 120dp, clamped at 0; hidden moves it right by
                // 120dp with no clamp.
                if(lastVisibility == View.VISIBLE){
                    targetLeft =targetLeft- ScreenUtil.dpToPx(120.0F);
                    targetLeft=targetLeft<0?0:targetLeft;
                }else{
                    targetLeft =targetLeft+ ScreenUtil.dpToPx(120.0F);

                }
            }

        }catch(Exception e){
        }
        // Runs even when the shift step throws, so the content always lands on the current target.
        dragContent.layout(targetLeft, targetTop, targetLeft + dragContent.getMeasuredWidth() , targetTop + dragContent.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased one step per frame until the content
        // reaches its target.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void setVerticalMove(boolean verticalMove){
        this.verticalMove = verticalMove;
    }
}
