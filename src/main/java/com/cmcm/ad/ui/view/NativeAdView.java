/*
 * A native ad view that finds its content layout in initViews and, in bindData, labels the
 * download button by the ad's priority, reading strings through the SDK's app context.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 原生广告
 */
public final class NativeAdView extends AppAdView {
	private RelativeLayout contentLayout;

	public NativeAdView(Context context) {
		super(context);
	}
	
	@Override
	public final int getChildLayout() {
        return R.layout.layout_native_ad;
	}

	@Override
	public final void initViews(View parent) {
		super.initViews(parent);
		contentLayout = (RelativeLayout)parent.findViewById(R.id.nativead_content);
	}

	@Override
	public final void bindData(AdItem dataBindder) {
		super.bindData(dataBindder);
        // Priority 1 gets the download string and any other value the open string; dataBindder and
        // downloadButton are used without null checks, so this needs a bound ad and a layout
        // containing the button.
        String btnTitle = dataBindder.getPriority() == 1 ? AdSdkCore.getInstance().getAppInfo().getContext().getResources().getString(R.string.download_download) : AdSdkCore.getInstance().getAppInfo().getContext().getResources().getString(R.string.download_open);
        downloadButton.setText(btnTitle);


	}

	@Override
	public final void setDisplayStatus(AdDisplayStatus status){
		super.setDisplayStatus(status);
	}
}
