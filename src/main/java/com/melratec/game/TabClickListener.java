/*
 * Handles clicks on the bottom tabs: it sends tab reports only when the click changes the selected
 * tab, moves the pager to page 0 or 1, and then refreshes the content of the page shown. For game
 * center that means reloading an empty list; for cash coin it either reloads tasks when the retry
 * view is visible or, when the nickname is blank, fetches user info on a background thread and
 * reloads tasks. All state it touches lives in the shared MainPagerController.
 */
package com.melratec.game;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.com.zenvovik.logic.report.EventReport;
import com.syrevan.com.zenvovik.logic.widget.TaskListView;
import com.syrevan.com.zenvovik.widget.LoadingRetryView;
import com.cmcm.ad.data.dataProvider.adlogic.report.WatchVideoDisplayEvent;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.cn.R;
import com.melratec.game.main.report.GameTabReport;

/**
 * Tab button click event listener
 *
 * see: {@link MainTabContainer.OnTabItemClickListener}
 */
public final class TabClickListener implements MainTabContainer.OnTabItemClickListener {
    final MainPagerController controller;

    public TabClickListener(MainPagerController controller) {
        this.controller = controller;
    }

    /**
     * 点击底部导航栏的事件
     *
     * @param tab 底部导航栏的某项
     */
    @Override
    public final void onTabItemClick(MainTabContainer.Tab tab) {
        // 底部点击“游戏中心Tab”
        if (tab == MainTabContainer.Tab.GAME_CENTER) {
            // Checked before setCurrentItem, because a page-change listener such as
            // PageChangeListener updates the container's selection when the page changes; checking
            // afterwards would suppress the report. The 2 stored in tabIndex is what the next
            // cash-coin report sends.
            if (this.controller.tabContainer.getCurrentSelected() != MainTabContainer.Tab.GAME_CENTER) {
                // 上报点击事件和页面显示事件
                new GameTabReport((byte) 1, "0", (byte) 2).report();
                this.controller.gameCenterPage.tabIndex = 2;
            }

            // 进入游戏中心界面
            this.controller.viewPager.setCurrentItem(0);
            // 刷新游戏中心列表，如果列表中没有数据
            RecyclerView contentView = this.controller.recyclerView;
            // A missing adapter skips the reload; only an attached adapter with zero items
            // triggers gameCenterPage.reload().
            if (contentView.getAdapter() != null) {
                if (contentView.getAdapter().getItemCount() == 0) {
                    this.controller.gameCenterPage.reload();
                }
            }
            return;
        }

        // 当点击了“现金币Tab”
        if (tab == MainTabContainer.Tab.CASH_COIN) {
            // Runs on every cash-coin click, even when that tab is already selected.
            this.controller.gameCenterPage.onCashTabShown();

            // Reports go out only on an actual switch; the GameTabReport carries
            // gameCenterPage.tabIndex, so the last source value, 2 from a game-center click or
            // whatever selectTab stored, is sent here.
            if (this.controller.tabContainer.getCurrentSelected() != MainTabContainer.Tab.CASH_COIN) {
                // 上报点击事件和页面显示事件
                new GameTabReport(
                        (byte) 7,
                        "0",
                        this.controller.gameCenterPage.tabIndex).report();

                new EventReport((byte) 1, (byte) 1, (byte) 0).report();
                new WatchVideoDisplayEvent((byte) 1).report(true);

                this.controller.loginWidget.currentTab = 1;
            }

            this.controller.viewPager.setCurrentItem(1);
            // 显示无网络
            LoadingRetryView networkLayout = (LoadingRetryView) this.controller.cashCoinView.findViewById(R.id.ad_loading_retry_container);
            // A visible retry container means the cash-coin content is in its retry state, so
            // tasks are reloaded directly and the nickname check is skipped.
            if (networkLayout.getVisibility() == View.VISIBLE) {
                this.controller.loginWidget.loadTasks();
            } else {
                // 如果昵称区域为空，则更新用户信息
                View userInfoView = this.controller.loginWidget.taskAdapter.userInfoView;
                if (userInfoView != null) {
                    TextView tvNickname = (TextView) userInfoView.findViewById(R.id.tv_username);
                    CharSequence sequence = tvNickname.getText();
                    // An empty nickname is taken as missing user info.
                    if (sequence.toString().equals("")) {
                        TaskListView taskListView = this.controller.loginWidget;
                        // The fetcher is created once and reused; later clicks only replace its
                        // userInfo before starting a new thread with it.
                        if (taskListView.userInfoFetcher == null) {
                            taskListView.userInfoFetcher = taskListView.new UserInfoFetcher((byte) 0);
                        }
                        UserInfoBean userInfo = UserInfoStore.getInstance(taskListView.context).getLoggedInUser();
                        // With no logged-in user the fetch is skipped, but tasks are still
                        // reloaded below.
                        if (userInfo != null) {
                            taskListView.userInfoFetcher.userInfo = userInfo;
                            new Thread(taskListView.userInfoFetcher).start();
                        }
                        this.controller.loginWidget.loadTasks();
                    }
                }
            }
        }
    }
}
