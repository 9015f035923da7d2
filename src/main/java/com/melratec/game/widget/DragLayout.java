/*
 * Keeps one child container draggable inside this layout with ViewDragHelper, and snaps it to the
 * nearer left or right edge when it is released. Touch events go to the helper through
 * onInterceptTouchEvent and onTouchEvent. The drag callback clamps each move and picks a target on
 * release, and computeScroll runs the settle animation frame by frame. The chosen targetLeft and
 * targetTop are shared with onLayout, which puts the container back there after every layout pass
 * and moves it sideways when the visibility of its first child changes.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.security.util.ScreenUtil;

public final class DragLayout extends RelativeLayout {

    /**
     * When false, a release keeps the vertical position recorded at capture time instead of the
     * top where the finger left the content.
     */
    private boolean verticalMove = true;
    private boolean snappedLeft;
    private ViewDragHelper dragHelper;
    private ViewGroup dragContent;
    /**
     * Copied from the last target when the content is captured; only its y is read, on release
     * when verticalMove is false.
     */
    private Point lastPosition = new Point();
    /**
     * Where onLayout places the content on each pass; set by the first layout, by each release and
     * by the visibility shift.
     */
    private int targetLeft;
    private int targetTop;

    private boolean firstLayout = true;

    private TextView statusText;
    /**
     * Visibility of the content's first child as onLayout last saw it, compared on each pass to
     * detect a change.
     */
    private int lastVisibility;

    private boolean shouldShift = false;
    /**
     * Set on each detected visibility change and cleared after one shift, so a change moves the
     * content once even though onLayout runs many times.
     */
    private boolean pendingShift;

    final class DragLayoutCallback extends ViewDragHelper.Callback {

        @Override
        public final boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured, but only the content gets snapping in onViewReleased.
            return true;
        }

        @Override
        public final void onViewCaptured(View capturedChild, int activePointerId) {
            if (capturedChild == dragContent) {
                DragLayout.this.lastPosition.set(targetLeft, targetTop);
            }
        }

        @Override
        public final int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = DragLayout.this.getPaddingLeft();
            // Left is kept between the left padding and width minus child width minus the left
            // padding; e.g. padding 0, width 1080 and child 200 give 0 to 880.
            final int rightBound = getWidth() - child.getWidth() - leftBound;
            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);

            return newLeft;
        }

        @Override
        public final int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = DragLayout.this.getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight() - topBound;
            final int newTop = Math.min(Math.max(top, topBound), bottomBound);

            return newTop;
        }

        @Override
        public final int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper treat the child as draggable on this axis.
            return DragLayout.this.getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public final int getViewVerticalDragRange(View child) {
            return DragLayout.this.getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public final void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean touchesLeftSide;
            final int childWidth = releasedChild.getWidth();
            final int parentWidth = DragLayout.this.getMeasuredWidth();
            final int left = releasedChild.getLeft();
            final int centerLeft = left+childWidth/2;
            if (releasedChild == dragContent) {
                // Snap to the horizontal edge nearest to the content's center
                touchesLeftSide = centerLeft - parentWidth /2 < 0;
                snappedLeft = touchesLeftSide;
                // Example: parent 1080, child 200 and left 300 give center 400, and 400 - 540 < 0
                // snaps to 0; left 500 gives center 600 and target 880.
                targetLeft = snappedLeft?0:parentWidth - childWidth;
                targetTop = verticalMove? releasedChild.getTop():DragLayout.this.lastPosition.y;
                // settleCapturedViewAt only starts the animation; invalidate triggers the first
                // frame and computeScroll drives the rest.
                dragHelper.settleCapturedViewAt(targetLeft, targetTop);
                invalidate();
            }
        }
    }

    private ViewDragHelper.Callback dragCallback = new DragLayoutCallback();

    private DragLayout(Context context, byte birth) {
        super(context, null);
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    public DragLayout(Context context) {
        this(context, (byte) 0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Lets the helper take the gesture from the children once it detects a drag.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consuming events while a child is captured keeps the following move and up events coming
        // to the helper.
        return dragHelper.getCapturedView() != null || super.onTouchEvent(event);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout places the children by its own rules first; the content is placed again
        // below, so a later layout pass does not lose its dragged position.
        super.onLayout(changed, l, t, r, b);

        if(firstLayout){
            // The content must be the first child and a ViewGroup; its position after the first
            // layout becomes the initial target.
            if(dragContent == null){
                dragContent = (ViewGroup)getChildAt(0);
            }
            targetLeft=dragContent.getLeft();
            targetTop=dragContent.getTop();
            firstLayout = false;
        }
        try{
            if(statusText == null){
                // The content's first child must be a TextView; if this fails, the catch below
                // skips only the shift and the final placement still runs.
                statusText= (TextView)dragContent.getChildAt	(0);
                lastVisibility = statusText.getVisibility();
            }
            if(lastVisibility != statusText.getVisibility()){
                lastVisibility =  statusText.getVisibility();
                shouldShift = true;
                pendingShift = true;
            }

            // Move the content by 120dp whenever the status text is shown or hidden
            if(shouldShift && pendingShift){
                pendingShift = false;
                // Shown moves the content left by 120dp, stopping at 0 (left 100 with 120dp as
                // 360px gives 0); hidden moves it right by 120dp with no clamp.
                if(lastVisibility == View.VISIBLE){
                    targetLeft =targetLeft- ScreenUtil.dpToPx(120.0F);
                    targetLeft=targetLeft<0?0:targetLeft;
                }else{
                    targetLeft =targetLeft+ ScreenUtil.dpToPx(120.0F);
                }
            }

        }catch(Exception e){
        }
        // Applied on every layout pass, so this also overrides where the helper last moved the
        // child.
        dragContent.layout(targetLeft, targetTop, targetLeft + dragContent.getMeasuredWidth() , targetTop + dragContent.getMeasuredHeight());
    }

    @Override
    public final void computeScroll() {
        // continueSettling(true) moves the captured view one step toward its target and returns
        // true until it arrives, so invalidate keeps frames coming.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public final void setVerticalMove(boolean verticalMove){
        this.verticalMove = verticalMove;
    }

}
