/*
 * A big-card ad view that supplies its layout plus the ignore-menu layout, label and horizontal
 * offset that the base class uses for its pop-up menu.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.ui.util.DensityUtils;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 大卡片广告
 */
public final class SaverBigCardAdView extends AppAdView {
	public SaverBigCardAdView(Context context) {
		super(context);
	}

	@Override
	public final int getChildLayout() {
		return R.layout.layout_ad_func_saver_bigcard;
	}

    @Override
    protected final CharSequence getPopupIgoreText() {
        // The label is read through the SDK's app context rather than this view's context.
        return AdSdkCore.getInstance().getAppInfo().getContext().getResources().getString(R.string.func_saver_ad_igore);
    }

    @Override
    protected final int getMenuLayout() {
        return R.layout.func_ad_ignore_view;
    }

    @Override
    protected final int getMenuXOffest() {
        // A negative offset of 40 dp, converted with the SDK's app context, e.g. -120 px at a
        // density of 3.
        int menuOffest = -40;
        return DensityUtils.dpToPx(
                AdSdkCore.getInstance().getAppInfo().getContext(),
                menuOffest);
    }
}
