/*
 * A small list banner on AbstractAdView that supplies its layout and keeps a handle to the root
 * layout; binding and status handling come from the parent class.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;

/**
 * listitem smallbanner广告
 */
public final class ListItemSmallAdView extends AbstractAdView {
	protected View rootView;

	public ListItemSmallAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_listitem_small_ad;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
		// A null parent skips the lookup, leaving rootView null.
		if (parent != null) {
			rootView = parent.findViewById(R.id.rl_ad_root);
		}
	}
	

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
	}



	@Override
	public final void prepare() {
		super.prepare();
	}

	@Override
	public final void setDisplayStatus(AdDisplayStatus status) {
		super.setDisplayStatus(status);
	}
}
