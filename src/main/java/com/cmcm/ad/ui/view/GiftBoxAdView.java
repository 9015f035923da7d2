/*
 * A gift-box ad view that uses the base inflation with its own layout, looks up a close icon and
 * reports a tap on it to the operator listener. The other lifecycle calls go straight to
 * AppAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 礼盒广告
 */
public final class GiftBoxAdView extends AppAdView {
	private final String pageName = "main_new_gift_box_page";

	private ImageView closeIcon;

	public GiftBoxAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_ad_gift_box_view;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
		closeIcon = (ImageView) findViewById(R.id.iv_ad_close_icon);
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
	public final void setListeners() {
		// With no close icon found, no listener is set, so this must run after initViews to have
		// any effect.
		if (closeIcon == null) {
			return;
		}

		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (adOperatorListener == null) {
					return;
				}

				// Operation code 1 is sent together with the currently bound ad; without a
				// listener the tap does nothing.
				adOperatorListener.onOperate(1, bindAd);
			}
		});
	}

	@Override
	public final void setDisplayStatus(AdDisplayStatus status) {
		super.setDisplayStatus(status);
		if (status == null) {
			return;
		}

		Object[] datas = new Object[1];
		datas[0] = pageName;
	}

}
