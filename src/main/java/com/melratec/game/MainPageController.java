/*
 * Connects a three-page view pager (game, cash, me) to the bottom tab container. PageAdapter
 * serves the pages from the shared pageViews list. TabSwitchListener moves the pager when a tab is
 * clicked and sends reports only when the tab actually changes. refreshCurrentTab reloads
 * whichever tab is currently selected. The constructor does not set pageCtrl, recyclerView,
 * cashCtrl, meTabCtrl or pageAdapter, so they must be assigned before any refresh or tab click
 * reaches them.
 */
package com.melratec.game;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrevan.com.zenvovik.logic.stats.CoinsPageStat;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.melratec.game.cn.R;
import com.melratec.game.cn.report.WatchVideoReport;
import com.melratec.game.main.me.MeTabCtrl;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.widget.BlockViewPager;
import com.melratec.game.main.report.GameTabReport;

import java.util.ArrayList;

public final class MainPageController {
    public MainTabContainer tabContainer;
    public View gameView;
    public View cashView;
    public View meView;
    public BlockViewPager viewPager;
    public HomeGamePage pageCtrl;
    public RecyclerView recyclerView;
    public TaskCenterPage cashCtrl;
    public MeTabCtrl meTabCtrl;
    public PageAdapter pageAdapter;
    /**
     * Filled only by the PageAdapter constructor in the order game, cash, me, so indexes 0, 1 and
     * 2 match the setCurrentItem positions used by TabSwitchListener.
     */
    ArrayList<View> pageViews = new ArrayList<>();

    /**
     * Source type 7 is turned into 4 before use: a call with 7 stores sourceType 4 on the game
     * page and reports 4.
     */
    public final void refreshCurrentTab(byte b) {
        if (b == 7) {
            b = 4;
        }
        MainTabContainer.Tab currentSelected = tabContainer.getCurrentSelected();
        if (currentSelected == MainTabContainer.Tab.GAME_CENTER) {
            // Stored on the game page so the later cash-tab report can carry the last source type.
            pageCtrl.sourceType = b;
            new GameTabReport((byte) 1, "0", b).report();
        } else if (currentSelected == MainTabContainer.Tab.CASH_COIN) {
            new CoinsPageStat((byte) 1, (byte) 2, (byte) 0).report();
            // Mode 2 and a zero delay here, against mode 1 and a 1000 ms delay when the cash tab
            // is clicked.
            cashCtrl.mode = 2;
            cashCtrl.refreshNewerTask(0L);
        } else {
            // Any other tab lands here. Unlike TabSwitchListener, meTabCtrl is not null-checked,
            // so it must already be set.
            meTabCtrl.loadUserInfo();
        }
    }

    public MainPageController(BlockViewPager blockViewPager, View gameView, View cashView, MainTabContainer mainTabContainer, View meView) {
        viewPager = blockViewPager;
        this.gameView = gameView;
        this.cashView = cashView;
        tabContainer = mainTabContainer;
        this.meView = meView;
    }

    public final class PageAdapter extends PagerAdapter {
        public PageAdapter(View gameView, View cashView, View meView) {
            pageViews.add(gameView);
            pageViews.add(cashView);
            pageViews.add(meView);
        }

        @Override // android.support.v4.view.PagerAdapter
        public final int getCount() {
            return pageViews.size();
        }

        @Override // android.support.v4.view.PagerAdapter
        public final boolean isViewFromObject(View view, Object obj) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == obj;
        }

        @Override // android.support.v4.view.PagerAdapter
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Removes the cached view for that position. The view stays in pageViews, so a later
            // instantiateItem adds the same view back.
            viewGroup.removeView(pageViews.get(i));
        }

        @Override // android.support.v4.view.PagerAdapter
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            viewGroup.addView(pageViews.get(i));
            return pageViews.get(i);
        }
    }

    /**
     * Handles tab clicks on a controller whose pageCtrl, recyclerView, cashCtrl and cashView must
     * already be set. meTabCtrl may be null.
     */
    public static final class TabSwitchListener implements MainTabContainer.OnTabItemClickListener {
        final MainPageController controller;
        final MeTabCtrl meTabCtrl;

        public TabSwitchListener(final MainPageController controller, MeTabCtrl meTabCtrl) {
            this.controller = controller;
            this.meTabCtrl = meTabCtrl;
        }

        @Override
        public final void onTabItemClick(final MainTabContainer.Tab tab) {
            if (tab == MainTabContainer.Tab.GAME_CENTER) {
                // The report and source type 2 are applied only while the container does not
                // already report the game tab as selected.
                if (this.controller.tabContainer.getCurrentSelected() != MainTabContainer.Tab.GAME_CENTER) {
                    new GameTabReport((byte)1, "0", (byte)2).report();
                    this.controller.pageCtrl.sourceType = 2;
                }
                this.controller.viewPager.setCurrentItem(0);
                // Loads data only when the list has an adapter and that adapter is empty. The
                // early return ends the click handling either way.
                if (this.controller.recyclerView.getAdapter() != null) {
                    if (this.controller.recyclerView.getAdapter().getItemCount() == 0) {
                        this.controller.pageCtrl.loadData();
                    }
                    return;
                }
            }
            else if (tab == MainTabContainer.Tab.CASH_COIN) {
                // The game page's bubble is hidden whenever the cash tab is clicked, even if the
                // cash tab is already selected.
                this.controller.pageCtrl.hideBubble();
                if (this.controller.tabContainer.getCurrentSelected() != MainTabContainer.Tab.CASH_COIN) {
                    // Carries the source type last stored on the game page, from an earlier
                    // game-tab click or refresh.
                    new GameTabReport((byte)7, "0", this.controller.pageCtrl.sourceType).report();
                    new CoinsPageStat((byte)1, (byte)1, (byte)0).report();
                    new WatchVideoReport((byte)1).report(true);
                    this.controller.cashCtrl.mode = 1;
                }
                this.controller.viewPager.setCurrentItem(1);
                this.controller.cashCtrl.refreshNewerTask(1000L);
                // User data reloads only while the retry view shows.
                if (this.controller.cashView.findViewById(R.id.ad_loading_retry_container).getVisibility() == View.VISIBLE) {
                    this.controller.cashCtrl.loadUserData();
                }
            }
            else if (tab == MainTabContainer.Tab.CASH_ME) {
                this.controller.viewPager.setCurrentItem(2);
                this.controller.pageCtrl.hideBubble();
                if (this.meTabCtrl != null) {
                    this.meTabCtrl.loadUserInfo();
                }
            }
        }
    }
}
