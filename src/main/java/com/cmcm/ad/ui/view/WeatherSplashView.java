/*
 * Shows an ad in the layout named by getChildLayout and hands binding, views, listeners and clicks
 * to AppAdView. Beyond that, refresh re-binds bindAd to a template only when presenter holds one.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.endcard.AdTemplate;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 广告页-天气集线广告
 */
public final class WeatherSplashView extends AppAdView {

    private AdTemplate presenter = null;

    public WeatherSplashView(Context context) {
        super(context);
    }

    @Override
    public final void bindData(AdItem ad) {
        super.bindData(ad);
    }

    @Override
    public final void refresh() {
        super.refresh();
        // presenter starts as null and bindData here only calls the base class, so the template
        // call runs only once presenter has been set.
        if (presenter != null)
            presenter.onBindData(bindAd);
    }

    @Override
    public final void setDisplayStatus(AdDisplayStatus dis) {
        super.setDisplayStatus(dis);
    }

    @Override
    public final void initViews(View parent) {
        super.initViews(parent);
        if (parent == null)
            return;
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_weather_big;
    }

    @Override
    public final void setListeners() {
        super.setListeners();
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
    }
}
