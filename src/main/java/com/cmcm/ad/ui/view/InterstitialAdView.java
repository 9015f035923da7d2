/*
 * An interstitial ad view whose layout holds a ViewStub. inflateLayout inflates the outer layout
 * detached, inflates the stub, turns on adaptive sizing for the top image and adds the outer view
 * filling this view. initViews then works on the stub's content. bindData wires clicks and shows
 * either the download button or the H5 button by the ad's priority. onClick forwards only clicks
 * from a fixed set of ids to the base handler.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.bitmapcache.AdaptionRelativeLayout;
import com.cmcm.ad.ui.view.base.AppAdView;
import com.cmcm.ad.widget.LayoutInflaterInstaller;

/**
 * 插屏广告
 */
public final class InterstitialAdView extends AppAdView {
	private View downloadBtn;
	private RelativeLayout topImageLayout;
	private TextView descText;
    private RelativeLayout openH5Layout;

	public InterstitialAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_ad_item_interstitial;
	}

	@Override
	protected final void inflateLayout(Context c) {
		// Inflated without a parent so its layout params can be set explicitly before addView.
		View v = null;
		try {
			v = LayoutInflaterInstaller.install(c, this.getClass().getClassLoader()).inflate(getChildLayout(), null);
		} catch (Throwable t) {
			try {
				v = LayoutInflaterInstaller.install(c, this.getClass().getClassLoader()).inflate(getChildLayout(), null);
			} catch (Throwable t2) {
				t2.printStackTrace();
			}
		}

		// If both attempts fail the view stays empty and initViews is never called, leaving the
		// child fields null.
		if (v == null) {
			return;
		}

		// initViews searches the stub's inflated content, not the outer view, so all child ids
		// must live inside the stub's layout.
		final View childView = ((ViewStub)v.findViewById(getViewID())).inflate();
		AdaptionRelativeLayout plane_show_view1 = (AdaptionRelativeLayout) childView
				.findViewById(R.id.new_top_img_view);
		if (plane_show_view1 != null) {
			plane_show_view1.setIsAdaption(true);
		}
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(v);
		initViews(childView);
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
		downloadBtn = parent.findViewById(R.id.new_btn_download);
		topImageLayout = (RelativeLayout) parent.findViewById(R.id.new_top_img_view);
		descText = (TextView)parent.findViewById(R.id.app_desc_se);
        openH5Layout = (RelativeLayout) parent.findViewById(R.id.btn_open_h5);
	}

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
		// Listeners are bound before the null check, so a null ad still leaves these controls
		// clickable.
		if (downloadBtn != null) {
			bindClickListeners(downloadBtn,this,this);
		}
		if (topImageLayout != null) {
			bindClickListeners(topImageLayout,this,this);
		}			
        if (openH5Layout != null) {
            bindClickListeners(openH5Layout,this,this);
        }
		
		if (dataBindder == null) {
			return;
		}
		
		/**
		 * 优先级不為1，走H5链接
		 */
		if (downloadBtn != null && openH5Layout != null) {
			// Priority 1 shows the download button and hides the H5 button; any other value, such
			// as 0 or 2, does the reverse. Both views must exist, or neither visibility changes.
			if (dataBindder.getPriority() == 1) {
				openH5Layout.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
               

			}else {
				openH5Layout.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);

			}
		}
	}



	@Override
	public final void onClick(View v) {
		int id = v.getId();
		// Ids outside this list never reach the base click handling, even if a listener was bound
		// to them.
		if (id == R.id.new_btn_open
                || id == R.id.new_top_img_view
                || id == R.id.app_bg
                || id == R.id.app_big_gif_icon
				|| id == R.id.new_btn_download || id == R.id.app_s_icon
				|| id == R.id.btn_download || id == R.id.btn_open_h5) {
			super.onClick(v);
		}
	}

	@Override
	public final void hide() {
		super.hide();
	}


	private int getViewID() {
		return R.id.plane_show_view;
	}

}
