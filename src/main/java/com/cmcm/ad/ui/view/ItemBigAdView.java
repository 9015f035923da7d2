/*
 * A big-image ad view that keeps its content layout from initViews and otherwise leaves inflation,
 * binding and hiding to AppAdView. setDisplayStatus lets the base class apply the status first,
 * then passes a non-null status to setAppDescTvSingle, which returns early when no content layout
 * was found.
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
 * 大图广告
 */
public final class ItemBigAdView extends AppAdView {

    private RelativeLayout contentLayout;

    public ItemBigAdView(Context context) {
        super(context);
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_item_big;
    }

    @Override
    public final void initViews(View parenet) {
        super.initViews(parenet);
        // There is no null check on the passed view here, so initViews needs a non-null parent.
        contentLayout = (RelativeLayout) parenet.findViewById(R.id.content);
    }

    @Override
    public final void bindData(AdItem dataBindder) {
        super.bindData(dataBindder);
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void setDisplayStatus(AdDisplayStatus status){
        super.setDisplayStatus(status);

        if (status == null) {
            return;
        }
        setAppDescTvSingle(status);
    }

    private void setAppDescTvSingle(AdDisplayStatus status) {

        if (contentLayout == null) {
            return;
        }

        if (status == null) {
            return;
        }

        try {
            Object[] data = new Object[1];
            data[0] = "is_result_loops_ad_view";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
