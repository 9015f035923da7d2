/*
 * A big-image list banner on AbstractAdView: it supplies its own layout and relies on the shared
 * declaration text, tag and divider handling, with each override delegating to the parent class.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;

/**
 * 大图banner
 */
public final class ListItemBigAdView extends AbstractAdView {

	public ListItemBigAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_listitem_big_ad;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);

	}

	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
		// A null ad stops here, but only after the parent classes have handled it.
		if (dataBindder == null) {
			return;
		}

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
