package com.melratec.game;

import android.support.v4.view.ViewPager;

public final class MainPagerController$1 implements ViewPager.OnPageChangeListener
{
    final MainPagerController controller;

    public MainPagerController$1(MainPagerController paramMainPagerController)
    {
        controller = paramMainPagerController;
    }

    @Override
    public final void onPageScrollStateChanged(int paramInt)
    {
    }

    /**
     * position is the left of the two visible pages and offset runs 0..1. Dragging from page 0 at
     * offset 0.3 gives game center 0.7 and cash coin 0.3.
     */
    @Override
    public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
    {
        MainTabContainer localMainTabItemViewLayout = this.controller.tabContainer;
        if (paramInt1 == 0)
        {
            localMainTabItemViewLayout.gameCenterTab.setProgress(1.0F - paramFloat);
            localMainTabItemViewLayout.cashCoinTab.setProgress(paramFloat);
            return;
        }
        // With two pages any other position is 1, so the roles swap.
        localMainTabItemViewLayout.cashCoinTab.setProgress(1.0F - paramFloat);
        localMainTabItemViewLayout.gameCenterTab.setProgress(paramFloat);
    }

    @Override
    public final void onPageSelected(int position)
    {
        MainTabContainer.Tab currentSelected;
        // Any position other than 0 counts as the cash coin tab.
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
