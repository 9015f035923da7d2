/*
 * A big-image ad with a title line: initViews finds the title text and the ad layout, and bindData
 * shows the bound ad's id as the title.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 大图广告
 */
public final class TitleItemAdView extends AppAdView {

	private RelativeLayout adLayout;
	private TextView titleText;

	public TitleItemAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_item_ad_view_big;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
		titleText = (TextView)parent.findViewById(R.id.title_tv);
		adLayout = (RelativeLayout) parent.findViewById(R.id.ad_layout);
	}

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
		// There are no null checks on dataBindder or titleText, so a null ad or a layout without
		// title_tv fails here; an empty id keeps the previous title.
		String title = dataBindder.getId();
		if(!TextUtils.isEmpty(title)){
			titleText.setText(title);
		}
	}

	@Override
	public final void setDisplayStatus(AdDisplayStatus status){
		super.setDisplayStatus(status);
	}
	

}
