/*
 * Shows an ad in the normal list-item layout, forwarding binding and display status to AppAdView
 * and adding only a lookup of the R.id.ad container after the base class has set up its views.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 普通列表项广告样式
 */
public final class NormalItemAdView extends AppAdView {
    private RelativeLayout adContainer;

    public NormalItemAdView(Context context) {
        super(context);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_item_normal;
    }

    @Override
    public final void initViews(View contentView) {
        super.initViews(contentView);
        // Runs after super.initViews. A layout without an R.id.ad view leaves adContainer null,
        // and a view there that is not a RelativeLayout throws ClassCastException.
        adContainer = (RelativeLayout) contentView.findViewById(R.id.ad);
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
