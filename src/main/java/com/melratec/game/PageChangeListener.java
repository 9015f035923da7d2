/*
 * Keeps the bottom tab container in step with the main pager: while a swipe is in progress it
 * splits highlight progress between the game-center and cash-coin items, and when a page settles
 * it marks the matching tab selected. Scroll-state changes are ignored.
 */
package com.melratec.game;

import android.support.v4.view.ViewPager;

/**
 * 主界面切换Tab监听器
 *
 * @see {@link ViewPager.OnPageChangeListener}
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainPagerController controller;

    public PageChangeListener(MainPagerController controller) {
        this.controller = controller;
    }

    /**
     * 页面滚动时更新底部Tab的进度
     *
     * @param position             当前选中的Tab的索引
     * @param positionOffset       偏移量（0.0 - 1.0）
     * @param positionOffsetPixels 偏移像素数
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        MainTabContainer tabContainer = controller.tabContainer;
        // 切换滑动主页Tab
        if (position == 0) {
            // 游戏中心
            tabContainer.gameCenterItem.setProgress(1.0f - positionOffset);
            // 现金币Tab
            tabContainer.cashCoinItem.setProgress(positionOffset);
        } else {
            // For position 1 with offset 0, cash coin gets progress 1 and game center 0.
            tabContainer.cashCoinItem.setProgress(1.0f - positionOffset);
            tabContainer.gameCenterItem.setProgress(positionOffset);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Every position other than 0 maps to the cash-coin tab.
        this.controller.tabContainer.setCurrentSelected(
                position == 0 ? MainTabContainer.Tab.GAME_CENTER : MainTabContainer.Tab.CASH_COIN);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
