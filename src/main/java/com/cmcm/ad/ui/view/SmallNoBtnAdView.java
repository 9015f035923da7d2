/*
 * Shows an ad in the small-image layout with no button; only the layout ID is its own, and view
 * setup and data binding pass straight to AppAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 小图无按钮样式
 */
public final class SmallNoBtnAdView extends AppAdView {
    public SmallNoBtnAdView(Context context) {
        super(context);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_small_no_btn;
    }

    @Override
    public final void initViews(View contentView) {
        super.initViews(contentView);
    }

    @Override
    public final void bindData(AdItem ad) {
        super.bindData(ad);
    }
}
