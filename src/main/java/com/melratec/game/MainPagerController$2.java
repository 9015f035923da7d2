package com.melratec.game;

import android.view.View;

import com.syrevan.com.zenvovik.widget.LoadingRetryView;
import com.melratec.game.cn.R;

public final class MainPagerController$2
        implements MainTabContainer.TabClickListener
{
    final MainPagerController controller;

    public MainPagerController$2(MainPagerController paramMainPagerController)
    {
        controller = paramMainPagerController;
    }

    /**
     * Maps tabs to pager indexes 0 and 1; setCurrentItem then fires onPageSelected, which
     * reselects the same tab without calling back here.
     */
    @Override
    public final void onTabSelected(MainTabContainer.Tab tab)
    {
        if (tab == MainTabContainer.Tab.GAME_CENTER)
        {
            this.controller.viewPager.setCurrentItem(0);
        }
        else if (tab == MainTabContainer.Tab.CASH_COIN)
        {
            controller.viewPager.setCurrentItem(1);
            View localView = this.controller.cashCoinView;
            // checkLoginGuide runs only while the loading/retry container is shown.
            if (((LoadingRetryView) localView.findViewById(R.id.ad_loading_retry_container)).getVisibility() == View.VISIBLE)
            {
                this.controller.loadingRetry.checkLoginGuide();
            }
        }
    }
}
