package com.melratec.game;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syrevan.com.zenvovik.logic.stats.CoinsPageStat;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.melratec.game.main.me.MeTabCtrl;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.widget.BlockViewPager;
import com.melratec.game.main.report.GameTabReport;

import java.util.ArrayList;

/**
 * Holds the pager, its three page views and the tab bar. Only the views, pager and tab container
 * are set in the constructor; the other public fields must be assigned before any tab code runs.
 */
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
    ArrayList<View> pageViews = new ArrayList<>();

    /**
     * Refreshes whichever tab is selected. The byte is passed on as the source type, with 7
     * replaced by 4 first.
     */
    public final void refreshCurrentTab(byte b) {
        if (b == 7) {
            b = 4;
        }
        MainTabContainer.Tab currentSelected = tabContainer.getCurrentSelected();
        if (currentSelected == MainTabContainer.Tab.GAME_CENTER) {
            pageCtrl.sourceType = b;
            new GameTabReport((byte) 1, "0", b).report();
        } else if (currentSelected == MainTabContainer.Tab.CASH_COIN) {
            new CoinsPageStat((byte) 1, (byte) 2, (byte) 0).report();
            // Mode 2 and a zero delay apply only to this refresh; a tab click uses mode 1 and
            // 1000.
            cashCtrl.mode = 2;
            cashCtrl.refreshNewerTask(0L);
        } else {
            meTabCtrl.loadUserInfo();
        }
    }

    public MainPageController(BlockViewPager blockViewPager, View view, View view2, MainTabContainer mainTabContainer, View view3) {
        viewPager = blockViewPager;
        gameView = view;
        cashView = view2;
        tabContainer = mainTabContainer;
        meView = view3;
    }

    /**
     * Serves the three views in the order given, so pager positions 0, 1 and 2 match the click
     * handler.
     */
    public final class PageAdapter extends PagerAdapter {
        /**
         * Appends to the outer list, so building a second adapter would leave six entries.
         */
        public PageAdapter(View view, View view2, View view3) {
            pageViews.add(view);
            pageViews.add(view2);
            pageViews.add(view3);
        }

        @Override // android.support.v4.view.PagerAdapter
        public final int getCount() {
            return pageViews.size();
        }

        @Override // android.support.v4.view.PagerAdapter
        public final boolean isViewFromObject(View view, Object obj) {
            // Pages are the views themselves, so identity is the match.
            return view == obj;
        }

        @Override // android.support.v4.view.PagerAdapter
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Removes the view from the pager but keeps it in the list so it can be added again.
            viewGroup.removeView(pageViews.get(i));
        }

        @Override // android.support.v4.view.PagerAdapter
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            viewGroup.addView(pageViews.get(i));
            return pageViews.get(i);
        }
    }
}
