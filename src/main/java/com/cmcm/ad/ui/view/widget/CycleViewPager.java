/*
 * Ad carousel built on a ViewPager. The constructor inflates a layout holding the pager, a guide
 * arrow and an indicator row, and PageAdapter serves the views kept in pageViews. In cycle mode
 * that list carries a mirror page at each end: onPageSelected maps a mirror to its real page, and
 * once scrolling goes idle the pager jumps there without animation. Auto-scroll is a loop in which
 * autoScrollRunnable posts a message and the handler advances or waits, then reposts the runnable
 * after delayMillis. pageViews, adItems and indicators are only read here, so they must be filled
 * before pages are shown.
 */
package com.cmcm.ad.ui.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.cmcm.ad.ui.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

    // ----------定义变量-----------
    public Context context;
    // 信息集合
    public List<PollingItem> adItems;
    // 指示器
    public ImageView[] indicators;
    // 页面集合
    public List<View> pageViews = new ArrayList<View>();
    // 消息标识
    private final int MSG_NEXT = 100;
    private final int MSG_RESET = 101;
    // 定义控件
    public ViewPager viewPager;
    public ImageView guideArrow;
    public RelativeLayout viewPagerBox;
    public LinearLayout indicatorLayout;
    public int normalIndicatorRes;
    public int selectedIndicatorRes;

    /**
     * Runs on the looper of the constructing thread and carries both the messages and the
     * repeating runnable, so removeCallbacksAndMessages(null) stops the whole loop.
     */
    private Handler handler;
    // 视图分离时暂停的自动滚动，重新附着时恢复
    private boolean autoScrollPaused = false;
    // setWheel(true) 启动过自动滚动
    private boolean autoScrollStarted = false;
    /**
     * An MSG_NEXT that arrives while this is true reschedules the loop without changing the page.
     */
    private boolean dragging = false; // 表示用户是否在拖动ViewPager
    // 是否为循环滚动，默认为true
    public boolean cycle = true;
    // 是否为轮滚，默认为true
    private boolean wheel = true;
    // 自动滚动时间间隔
    private int delayMillis = 3000;
    // 当前页
    int currentPosition = 0;
    // 最后一次滚动的时间
    private long lastScrollTime = 0;

    public PageAdapter adapter;

    public AnimationSet arrowAnimation;
    public boolean showGuideArrow = true;

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleViewPager(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_result_page_cycle_view, this, true);
        viewPager = (ViewPager) findViewById(R.id.custom_cycle_view_pager);
        viewPagerBox = (RelativeLayout) findViewById(R.id.view_pager_box);
        guideArrow = (ImageView) findViewById(R.id.iv_guide_arrow);
        indicatorLayout = (LinearLayout) findViewById(R.id.cycle_indicator);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With an empty pageViews neither branch matches and nothing is reposted, so
                // auto-scroll stops until setWheel or a reattach posts it again.
                if (msg.what == MSG_NEXT && pageViews.size() > 0) {
                    if (!dragging) // 如果用户不是正在拖动滚动条，而是程序自动滚动。
                    {
                        // Wraps to the first page after the last; with 5 pages, position 4 goes to
                        // 0.
                        int pos = (currentPosition + 1) % pageViews.size();
                        viewPager.setCurrentItem(pos, true);
                    }
                    lastScrollTime = System.currentTimeMillis();
                    // Removing any pending copy before reposting keeps a single runnable queued.
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, delayMillis);
                } else if (msg.what == MSG_RESET && pageViews.size() > 0) {
                    // 由于viewpager被拖动了，重置滚动线程。
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, delayMillis);
                }
            }
        };

    }

    /**
     * 创建广告View
     */
    public final View createAdView(Context context, PollingItem adItem) {
        if (null == adItem) {
            return null;
        }
        // Inflated without a parent; instantiateItem adds it to the pager later.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_result_page_polling_ad_detail_view, null);
        ImageView iv_pic = ((ImageView) view.findViewById(R.id.polling_iv_pic));
        TextView tv_text = ((TextView) view.findViewById(R.id.polling_tv_text));
        if (!TextUtils.isEmpty(adItem.picUrl)) {
            BitmapCacheManager.getInstance().loadImage(iv_pic, adItem.picUrl);
        }
        if (!TextUtils.isEmpty(adItem.title)) {
            if (viewPager != null) {
                // Each call resizes the shared viewPager rather than the page: 209dp tall when a
                // title shows and 165dp otherwise, both with a 54dp right margin, so the last ad
                // created decides the height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this.context, 209F));
                layoutParams.setMargins(0, 0, DensityUtils.dip2px(this.context, 54f), 0);
                viewPager.setLayoutParams(layoutParams);
            }
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(adItem.title);
        } else {
            if (viewPager != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this.context, 165F));
                layoutParams.setMargins(0, 0, DensityUtils.dip2px(this.context, 54f), 0);
                viewPager.setLayoutParams(layoutParams);
            }
            tv_text.setVisibility(View.GONE);
        }
        return view;
    }

    //--------------------实现接口的方法--------------------

    /**
     * 适配器类
     */
    public final class PageAdapter extends PagerAdapter {

        @Override
        public final int getCount() { // 获得size
            return pageViews.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The page is reused from pageViews rather than inflated, so destroyItem must remove
            // it from the container before it can be added again.
            View v = pageViews.get(position);
            if (null != itemClickListener) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Uses currentPosition at click time, minus one for the leading mirror
                        // page in cycle mode. For example, page 1 maps to adItems[0].
                        itemClickListener.onItemClick(adItems.get(cycle ? currentPosition - 1 : currentPosition));
                    }
                });
            }
            container.addView(v);
            return v;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // count is the last index. With 5 pages (3 ads and 2 mirrors), position 0 maps to 3 and
        // position 4 maps to 1, and the dot index is currentPosition - 1, so ad pages 1 to 3 light
        // dots 0 to 2.
        int count = pageViews.size() - 1;
        currentPosition = position;
        if (cycle) {
            if (position == 0) {
                currentPosition = count - 1;
            } else if (position == count) {
                currentPosition = 1;
            } else if (position == 2) {
                if (showGuideArrow) {
                    if (arrowAnimation != null && arrowAnimation.hasStarted() && guideArrow != null) {
                        arrowAnimation.cancel();
                        guideArrow.clearAnimation();
                        guideArrow.setVisibility(View.GONE);
                    }
                    showGuideArrow = false;
                }
            }
            position = currentPosition - 1;
        }
        setIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Settling also clears dragging.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragging = true; // 用户正在拖动
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // The time stamp delays the next automatic advance, and the jump without animation is
            // what replaces a mirror page with its real one after a swipe.
            lastScrollTime = System.currentTimeMillis();
            viewPager.setCurrentItem(currentPosition, false);
            dragging = false; // viewpager处于空闲，用户没有在拖动。
        } else {
            dragging = false; // 用户没有在拖动。
        }
    }

    /**
     * Resets every dot to the normal resource and then selects pos; a null indicators array or a
     * negative pos throws, and the exception is only logged.
     */
    public void setIndicator(int pos) {
        try {
            for (int i = 0; i < indicators.length; i++) {
                indicators[i].setBackgroundResource(normalIndicatorRes);
            }
            if (indicators.length > pos) {
                indicators[pos].setBackgroundResource(selectedIndicatorRes);
            }
        } catch (Exception e) {
            Log.i("CycleViewPager", "指示器路径不正确");
        }
    }

    final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public final void run() {
            if (null != context && wheel) {
                // Advances only if at least delayMillis - 500 ms have passed since the last
                // scroll; with 3000 ms, a swipe that ended 1000 ms earlier sends MSG_RESET and
                // waits another full delay.
                if (System.currentTimeMillis() - lastScrollTime > delayMillis - 500) {
                    handler.sendEmptyMessage(MSG_NEXT);
                } else {
                    handler.sendEmptyMessage(MSG_RESET);
                }
            }
        }
    };

    /**
     * 轮播点击业务逻辑回调
     */
    public interface ItemClickListener {
        void onItemClick(PollingItem adItem);
    }

    public ItemClickListener itemClickListener;

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * true posts the first runnable after delayMillis; false makes any queued runnable send
     * nothing, since run checks wheel, so the loop ends.
     */
    public void setWheel(boolean wheel) {
        this.wheel = wheel;
        autoScrollStarted = wheel;
        if (this.wheel) {
            handler.postDelayed(autoScrollRunnable, delayMillis);
        }
    }

    /**
     * The new delay applies from the next posting; a runnable already queued keeps its time.
     */
    public void setDelay(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a loop that was running at detach; removing before posting keeps one
        // runnable queued.
        if (autoScrollPaused) {
            autoScrollPaused = false;
            if (wheel) {
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, delayMillis);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Remembers a running loop so that a reattach can restart it, then drops every queued
        // runnable and message.
        if (wheel && autoScrollStarted) {
            autoScrollPaused = true;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
