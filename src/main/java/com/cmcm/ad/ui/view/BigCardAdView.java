/*
 * Shows an ad in the big-card result layout. Its only behavior of its own is the layout ID; view
 * setup, data binding and display status all forward unchanged to AppAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 大图样式
 */
public final class BigCardAdView extends AppAdView {
    public BigCardAdView(Context context) {
        super(context);
    }

    @Override
    public final int getChildLayout() {
        // Every other override here forwards to super, so this ID is the one thing that sets this
        // style apart.
        return R.layout.layout_ad_phone_result_bigcard;
    }

    @Override
    public final void initViews(View contentView) {
        super.initViews(contentView);
    }

    @Override
    public final void bindData(AdItem ad) {
        super.bindData(ad);
    }

    @Override
    public final void setDisplayStatus(final AdDisplayStatus displayStatus) {
        super.setDisplayStatus(displayStatus);
    }
}
