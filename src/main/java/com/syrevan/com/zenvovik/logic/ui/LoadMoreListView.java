/*
 * Extends ListView to ask a listener for more rows when the user has scrolled to the end and the
 * list comes to rest. onScroll records the position, and onScrollStateChanged acts on it when
 * scrolling goes idle. The public loading flag stops a second request while one is pending.
 * Nothing in this class clears loading or hides the footer again, so code outside must do both for
 * later loads to fire.
 */
package com.syrevan.com.zenvovik.logic.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syrevan.com.zenvovik.R;

/**
 * @Package Name : com.syrevan.com.zenvovik.logic.ui
 * @Description : 列表的触底加载实现
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public View    footerView;
    /**
     * 当前列表是否处于滚动加载状态
     */
    public boolean loading = false;

    private           int              lastVisibleItem;
    private           int              totalItemCount;
    private OnLoadMoreListener loadListener;

    public LoadMoreListView(Context context) {
        super(context);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    public void setOnILoadListener(OnLoadMoreListener load) {
        this.loadListener = load;
    }

    private void initFooter(Context context) {
        // Each constructor adds the footer once with load_layout hidden, and the view registers
        // itself as its own scroll listener, so a later setOnScrollListener call would replace it.
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_layout, null);
        this.addFooterView(footerView);
        footerView.findViewById(R.id.load_layout).setVisibility(GONE);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // totalItemCount includes the footer, so the check holds only when the last row is on
        // screen: first 5 with 5 visible out of 10 gives 10 == 10. setOnILoadListener must have
        // been called first, since loadListener is used without a null check.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (loading == false) {
                loading = true;
                loadListener.onLoadMore();
                footerView.findViewById(R.id.load_layout).setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        void onLoadMore();
    }
}
