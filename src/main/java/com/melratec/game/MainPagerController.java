/*
 * Ties the main screen's two-page ViewPager to its bottom tab container and reports tab events.
 * The constructor creates the shared pageViews list, which the inner TabPagerAdapter then fills
 * with the game-center and cash-coin views, so the controller must exist before its adapter is
 * built. PagerTabSyncListener keeps tab highlight progress and selection in step with swiping,
 * while TabPageSwitchListener moves the pager when a tab is clicked. Fields such as
 * gameCenterPage, loginWidget, recyclerView and pagerAdapter are public and left null by the
 * constructor, so callers must assign them before selectTab or the listeners read them.
 */
package com.melratec.game;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrevan.com.zenvovik.logic.report.EventReport;
import com.syrevan.com.zenvovik.logic.widget.TaskListView;
import com.melratec.game.cn.R;
import com.melratec.game.main.report.TabReport;
import com.melratec.game.main.page.main.GameCenterController;
import com.melratec.game.main.page.widget.BlockViewPager;

import java.util.ArrayList;

/**
 * 主界面的ViewPager的上下文，包含与其相关联的所有相关对象的引用
 *
 */
public final class MainPagerController {
    /**
     * 子界面视图集合
     */
    ArrayList<View> pageViews;
    public BlockViewPager viewPager;
    /**
     * 游戏中心Tab子页面内容容器
     */
    public View gameCenterView;
    /**
     * 现金币Tab子页面内容容器
     */
    public View cashCoinView;

    /**
     * 底部容器
     */
    public MainTabContainer tabContainer;

    /**
     * 游戏中心列表RecyclerView
     */
    public RecyclerView recyclerView;

    /**
     * Controller for game center
     */
    public GameCenterController gameCenterPage;

    /**
     * Widget for task list
     */
    public TaskListView loginWidget;

    /**
     * ViewPager adapter
     */
    public TabPagerAdapter pagerAdapter;

    /**
     * ViewPager adapter
     * @see {@link PagerAdapter}
     * */
    public final class TabPagerAdapter extends PagerAdapter {

        /**
         * 主页的两个ViewPager的子ItemView
         * @param args1 游戏中心页面
         * @param args2 现金币页面
         */
        public TabPagerAdapter(View args1, View args2) {
            // Order matters: index 0 is the game-center view and index 1 the cash-coin view,
            // matching the positions both listeners and setCurrentItem calls rely on.
            pageViews.add(args1);
            pageViews.add(args2);
        }

        @Override
        public final int getCount() {
            // The count follows the shared list, which holds two views after one adapter is built;
            // building a second adapter on the same controller would append two more.
            return pageViews.size();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Pages are never recreated; the same view object is added and removed, and it is
            // returned as the page key so isViewFromObject can compare by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public final boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }

    public MainPagerController(
            BlockViewPager viewPager,
            View gameCenterView,
            View cashCoinView,
            MainTabContainer tabContainer) {
        // Created before any adapter, because TabPagerAdapter's constructor appends to this list.
        this.pageViews = new ArrayList<>();
        this.viewPager = viewPager;
        this.gameCenterView = gameCenterView;
        this.cashCoinView = cashCoinView;
        this.tabContainer = tabContainer;
    }

    /**
     * 选中Tab，根据情况上报相关的事件
     *
     * @param clickFrom 点击来源
     */
    public final void selectTab(byte clickFrom) {
        // 来源7按4上报
        if (clickFrom == 7) {
            clickFrom = 4;
        }
        // The branch depends on the container's current selection, not on clickFrom. On game
        // center the source is kept in gameCenterPage.tabIndex, which TabClickListener later sends
        // in its cash-coin report; otherwise the task widget is told that tab 2 is current.
        if (this.tabContainer.getCurrentSelected() == MainTabContainer.Tab.GAME_CENTER) {
            // 上报点击事件和页面显示事件
            this.gameCenterPage.tabIndex = clickFrom;
            new TabReport((byte) 1, "0", (byte) clickFrom).report();
        }
        // 进入现金币页面或从现金币页面进入如其他的页面
        else {
            new EventReport((byte) 1, (byte) 2, (byte) 0).report();
            this.loginWidget.currentTab = 2;
        }
    }

    /**
     * Maps pager movement to tab visuals, treating position 0 as game center and any other
     * position as cash coin.
     */
    static final class PagerTabSyncListener implements ViewPager.OnPageChangeListener
    {
        final MainPagerController controller;

        public PagerTabSyncListener(MainPagerController controller)
        {
            this.controller = controller;
        }

        @Override
        public final void onPageScrollStateChanged(int paramInt)
        {
        }

        @Override
        public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
        {
            MainTabContainer localMainTabItemViewLayout = this.controller.tabContainer;
            // While swiping from page 0 to page 1 the offset rises from 0 to 1; for example offset
            // 0.25 gives game center progress 0.75 and cash coin 0.25, so the two values always
            // sum to 1.
            if (paramInt1 == 0)
            {
                localMainTabItemViewLayout.gameCenterItem.setProgress(1.0F - paramFloat);
                localMainTabItemViewLayout.cashCoinItem.setProgress(paramFloat);
                return;
            }
            // Any position other than 0 is handled as the cash-coin page, with the roles of the
            // two items swapped.
            localMainTabItemViewLayout.cashCoinItem.setProgress(1.0F - paramFloat);
            localMainTabItemViewLayout.gameCenterItem.setProgress(paramFloat);
        }

        @Override
        public final void onPageSelected(int position)
        {
            MainTabContainer.Tab currentSelected;
            // Since the pager holds two pages, every position other than 0 selects the cash-coin
            // tab.
            if (position == 0)
            {
                currentSelected = MainTabContainer.Tab.GAME_CENTER;
            }
            else
            {
                currentSelected = MainTabContainer.Tab.CASH_COIN;
            }
            this.controller.tabContainer.setCurrentSelected(currentSelected);
        }
    }

    /**
     * Routes bottom-tab clicks to pager pages; a tab that matches neither value leaves the pager
     * unchanged.
     */
    static final class TabPageSwitchListener
            implements MainTabContainer.OnTabItemClickListener
    {
        final MainPagerController controller;

        public TabPageSwitchListener(MainPagerController controller)
        {
            this.controller = controller;
        }

        @Override
        public final void onTabItemClick(MainTabContainer.Tab tab)
        {
            if (tab == MainTabContainer.Tab.GAME_CENTER)
            {
                this.controller.viewPager.setCurrentItem(0);
            }
            else if (tab == MainTabContainer.Tab.CASH_COIN)
            {
                controller.viewPager.setCurrentItem(1);
                View localView = this.controller.cashCoinView;
                // After switching to page 1, a visible retry container in the cash-coin view
                // triggers checkLoginGuide.
                if (localView.findViewById(R.id.ad_loading_retry_container).getVisibility() == View.VISIBLE)
                {
                    this.controller.loadingRetry.checkLoginGuide();
                }
            }
        }
    }
}
