/*
 * Shows a banner ad at the top of a popup dialog. Unlike the other styles, bindData fills the
 * name, description, icon and ad tag itself instead of calling super.bindData, then has the base
 * class set the download tag and style. Refresh, display status, listeners and clicks go to
 * AppAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.view.AdDisplayStatus;
import com.cmcm.ad.ui.endcard.AdTemplate;
import com.cmcm.ad.ui.util.AdIconUtils;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdUtils;
import com.cmcm.ad.ui.view.base.AppAdView;

/**
 * 弹窗顶部横幅广告样式
 */
public final class TopBannerAdView extends AppAdView {
    private AdTemplate tracker = null;

    public TopBannerAdView(Context context) {
        super(context);
    }

    @Override
    public final void bindData(AdItem ad) {
        // Rebinding the same non-null ad returns at once; a null ad skips this check and is always
        // rebound.
        if (ad != null && ad == lastAd) {
            return;
        }

        // Text and icon come from bindAd, the ad the base class already holds, while ad is used
        // only for the repeat check and the tag icon. getId fills the name view and getPackageName
        // fills the description.
        final String appName = bindAd.getId();
        if (TextUtils.isEmpty(appName)) {
            // An empty value hides the view; a non-empty value sets the text and shows the view, a
            // step skipped when the view is null.
            AdUtils.setVisibilityIfChanged(appNameView, GONE);
        } else {
            if (appNameView != null) {
                appNameView.setText(appName);
                AdUtils.setVisibilityIfChanged(appNameView, VISIBLE);
            }
        }

        final String description = bindAd.getPackageName();
        if (TextUtils.isEmpty(description)) {
            AdUtils.setVisibilityIfChanged(appDescView, GONE);
        } else {
            if (appDescView != null) {
                appDescView.setText(description);
                AdUtils.setVisibilityIfChanged(appDescView, VISIBLE);
            }
        }

        final String iconUrl = bindAd.getImageUrl();
        if (appIconView != null) {
            // Without an icon URL the default grid drawable replaces any icon from an earlier ad.
            if (TextUtils.isEmpty(iconUrl)) {
                appIconView.setImageResource(R.drawable.market_subject_grid_default);
            } else {
                appIconView.setImageUrl(iconUrl);
            }
        }

        if (adTagView != null) {
            adTagView.setImageResource(AdIconUtils.getAdIconRes(ad));
        }

        setDownloadTag();
        setupStyle();

        lastAd = ad;
    }

    @Override
    public final void refresh() {
        super.refresh();
        if (tracker != null) {
            tracker.onBindData(bindAd);
        }
    }

    @Override
    public final void setDisplayStatus(AdDisplayStatus status) {
        super.setDisplayStatus(status);
    }

    @Override
    public final void initViews(View view) {
        super.initViews(view);
        if (view == null) {
            return;
        }
    }

    @Override
    public final int getChildLayout() {
        return R.layout.layout_ad_popdlg_top_banner;
    }

    @Override
    public final void setListeners() {
        super.setListeners();
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
    }
}
