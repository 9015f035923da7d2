// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served): a small working
// pull-to-refresh / pull-up-to-load-more container, called members only. The first child from XML
// is the content; a header sits above it and a footer below. Dragging past the header (footer)
// height starts a refresh (load); with no listener a refresh ends by itself after 3 s and a load
// after 2 s, as the library does.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    protected RefreshHeader header;
    protected RefreshFooter footer;
    protected View content;
    protected RefreshState state = RefreshState.None;
    protected OnMultiPurposeListener multiPurposeListener;
    protected int[] primaryColors;
    protected int offset;
    protected boolean noMoreData;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private final int defaultHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor) {
            internal.getView().setBackgroundColor(backgroundColor);
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && content == null; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RefreshInternal)) {
                content = child;
            }
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors(header);
        header.onInitialized(kernel, headerHeight(), headerHeight() * 2);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors(footer);
        footer.onInitialized(kernel, footerHeight(), footerHeight() * 2);
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            primaryColors[i] = getResources().getColor(colorIds[i]);
        }
        applyColors(header);
        applyColors(footer);
        return this;
    }

    private void applyColors(RefreshInternal internal) {
        if (internal != null && primaryColors != null) {
            internal.setPrimaryColors(primaryColors);
        }
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.multiPurposeListener = listener;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing || header == null) {
                    return;
                }
                int stay = header.onFinish(SmartRefreshLayout.this, true);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderFinish(header, true);
                }
                setState(RefreshState.RefreshFinish);
                springBack(stay);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Loading || footer == null) {
                    return;
                }
                int stay = footer.onFinish(SmartRefreshLayout.this, true);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onFooterFinish(footer, true);
                }
                setState(RefreshState.LoadFinish);
                springBack(stay);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout closeHeaderOrFooter() {
        if (state == RefreshState.Refreshing) {
            finishRefresh();
        } else if (state == RefreshState.Loading) {
            finishLoadMore();
        }
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        noMoreData = false;
        if (footer != null) {
            footer.setNoMoreData(false);
        }
        return this;
    }

    private void springBack(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTo(0, false);
                setState(RefreshState.None);
            }
        }, Math.max(0, delay));
    }

    protected void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, old, newState);
        }
    }

    private int headerHeight() {
        return header != null && header.getView().getMeasuredHeight() > 0
                ? header.getView().getMeasuredHeight() : defaultHeight;
    }

    private int footerHeight() {
        return footer != null && footer.getView().getMeasuredHeight() > 0
                ? footer.getView().getMeasuredHeight() : defaultHeight;
    }

    private void moveTo(int newOffset, boolean isDragging) {
        offset = newOffset;
        if (offset >= 0 && header != null) {
            header.onMoving(isDragging, offset / (float) headerHeight(), offset, headerHeight(), headerHeight() * 2);
        } else if (offset < 0 && footer != null) {
            footer.onMoving(isDragging, -offset / (float) footerHeight(), -offset, footerHeight(), footerHeight() * 2);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, offset + height);
        }
        if (header != null) {
            View v = header.getView();
            v.layout(0, offset - v.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            View v = footer.getView();
            v.layout(0, height + offset, width, height + offset + v.getMeasuredHeight());
        }
    }

    private boolean busy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading
                || state == RefreshState.RefreshFinish || state == RefreshState.LoadFinish;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (busy() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && header != null && !content.canScrollVertically(-1)) {
                    dragging = true;
                } else if (dy < -touchSlop && footer != null && !noMoreData && !content.canScrollVertically(1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dy = (int) ((ev.getY() - downY) / 2);
                if (dy > 0 && header != null) {
                    moveTo(Math.min(dy, headerHeight() * 2), true);
                    setState(dy >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (dy < 0 && footer != null && !noMoreData) {
                    moveTo(Math.max(dy, -footerHeight() * 2), true);
                    setState(-dy >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else if (state == RefreshState.PullDownToRefresh) {
            setState(RefreshState.PullDownCanceled);
            moveTo(0, false);
            setState(RefreshState.None);
        } else if (state == RefreshState.PullUpToLoad) {
            setState(RefreshState.PullUpCanceled);
            moveTo(0, false);
            setState(RefreshState.None);
        }
    }

    protected void startRefresh() {
        moveTo(headerHeight(), false);
        setState(RefreshState.RefreshReleased);
        header.onReleased(this, headerHeight(), headerHeight() * 2);
        setState(RefreshState.Refreshing);
        header.onStartAnimator(this, headerHeight(), headerHeight() * 2);
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        } else {
            finishRefresh(3000);
        }
    }

    protected void startLoadMore() {
        moveTo(-footerHeight(), false);
        setState(RefreshState.LoadReleased);
        footer.onReleased(this, footerHeight(), footerHeight() * 2);
        setState(RefreshState.Loading);
        footer.onStartAnimator(this, footerHeight(), footerHeight() * 2);
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadMore(this);
        } else {
            finishLoadMore(2000);
        }
    }
}
