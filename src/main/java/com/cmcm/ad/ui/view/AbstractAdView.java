/*
 * Shared base for the list-item ad views, built on AppAdView. initViews finds a declaration text,
 * a body layout and a divider line. setDisplayStatus adjusts them after the parent class has
 * applied the status. Subclasses call super in their overrides so these lookups and adjustments
 * always run, and setListeners is final here so the inherited listener setup cannot be replaced.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 提供一个公用的 view
 */
public abstract class AbstractAdView extends AppAdView {

	protected TextView declareText;
	protected RelativeLayout bodyLayout;
	private View lineView;

	public AbstractAdView(Context context) {
		super(context);
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		// A null parent leaves all three fields null; every later use checks for null before
		// touching them.
		if (parent == null) {
			return;
		}

		declareText = (TextView) parent.findViewById(R.id.tv_ad_declare);
		bodyLayout = (RelativeLayout) parent.findViewById(R.id.rl_ad_body);
		lineView = parent.findViewById(R.id.view_ad_line);
	}

	@Override
	public void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);

	}

	@Override
	public void prepare() {
		super.prepare();
	}

	@Override
	public final void setListeners() {
		super.setListeners();
	}

	@Override
	public void setDisplayStatus(AdDisplayStatus status) {
		super.setDisplayStatus(status);
		if (status == null) {
			return;
		}

		// The status value doubles as a text color for the app name; 0 means the current color is
		// kept.
		int color = status.getStatus();
		// 显示"广告来自XXX"
		if (declareText != null) {
			// The declaration text is shown only while the status reports playing; otherwise it
			// takes no space.
			declareText.setVisibility(status.isPlaying() ? View.VISIBLE : View.GONE);
		}

		if (adTagView != null) {
			adTagView.setVisibility(status.isVisible() ? View.VISIBLE : View.GONE);
		}

		if (appNameView != null && color != 0) {
			appNameView.setTextColor(color);
		}

		// The divider is hidden and made transparent for every non-null status, whatever else the
		// status says.
		if (lineView != null) {
			lineView.setVisibility(View.GONE);
			lineView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the reference to the bound ad when the view leaves the window.
		if (bindAd != null) {
			bindAd = null;
		}
	}

}
