package com.melratec.game;

import com.syrevan.com.zenvovik.logic.stats.CoinsPageStat;
import com.syrevan.com.zenvovik.widget.LoadingRetryView;
import com.melratec.game.cn.R;
import com.melratec.game.cn.report.WatchVideoReport;
import com.melratec.game.main.me.MeTabCtrl;
import com.melratec.game.main.report.GameTabReport;

/**
 * Switches pages on a tab click. Reports and mode changes fire only when the clicked tab was not
 * already selected.
 */
public final class MainPageController$1 implements MainTabContainer.OnTabItemClickListener {
    final MainPageController this$0;
    final MeTabCtrl val$meTabCtrl;

    public MainPageController$1(final MainPageController this$0, MeTabCtrl val$meTabCtrl) {
        this.this$0 = this$0;
        this.val$meTabCtrl = val$meTabCtrl;
    }

    @Override
    public final void onTabItemClick(final MainTabContainer.Tab tab) {
        if (tab == MainTabContainer.Tab.GAME_CENTER) {
            if (this.this$0.tabContainer.getCurrentSelected() != MainTabContainer.Tab.GAME_CENTER) {
                new GameTabReport((byte)1, "0", (byte)2).report();
                this.this$0.pageCtrl.sourceType = 2;
            }
            // The game page is pager position 0, matching the adapter order.
            this.this$0.viewPager.setCurrentItem(0);
            // Reloads only when the list is empty. With a null adapter nothing is loaded.
            if (this.this$0.recyclerView.getAdapter() != null) {
                if (this.this$0.recyclerView.getAdapter().getItemCount() == 0) {
                    this.this$0.pageCtrl.loadData();
                }
                return;
            }
        }
        else if (tab == MainTabContainer.Tab.CASH_COIN) {
            this.this$0.pageCtrl.hideBubble();
            if (this.this$0.tabContainer.getCurrentSelected() != MainTabContainer.Tab.CASH_COIN) {
                new GameTabReport((byte)7, "0", this.this$0.pageCtrl.sourceType).report();
                new CoinsPageStat((byte)1, (byte)1, (byte)0).report();
                new WatchVideoReport((byte)1).report(true);
                this.this$0.cashCtrl.mode = 1;
            }
            this.this$0.viewPager.setCurrentItem(1);
            // This refresh runs on every click, including a repeat click on the same tab.
            this.this$0.cashCtrl.refreshNewerTask(1000L);
            // 0 is View.VISIBLE, so user data reloads only while the retry view shows.
            if (((LoadingRetryView)this.this$0.cashView.findViewById(R.id.ad_loading_retry_container)).getVisibility() == 0) {
                this.this$0.cashCtrl.loadUserData();
            }
        }
        else if (tab == MainTabContainer.Tab.CASH_ME) {
            this.this$0.viewPager.setCurrentItem(2);
            this.this$0.pageCtrl.hideBubble();
            // The captured controller may be null; the click then only switches pages.
            if (this.val$meTabCtrl != null) {
                this.val$meTabCtrl.loadUserInfo();
            }
        }
    }
}
