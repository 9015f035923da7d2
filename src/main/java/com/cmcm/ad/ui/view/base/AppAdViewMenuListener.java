/*
 * Handles the popup's ignore button: dismisses the owning AppAdView's menu, then passes operation
 * 1 with that view's bound ad to its operator listener, if one is set.
 */
package com.cmcm.ad.ui.view.base;

import android.view.View;

import com.cmcm.ad.engine.ad.view.AdOperatorListener;

final class AppAdViewMenuListener implements View.OnClickListener {

    final AppAdView appView;

    AppAdViewMenuListener(AppAdView view) {
        appView = view;
    }

    @Override
    public void onClick(View v) {
        if (appView.menuPopup != null) {
            appView.menuPopup.dismiss();
        }
        final AdOperatorListener adOperatorListener = appView.getAdOperatorListener();
        if (adOperatorListener != null) {
            appView.getView();
            adOperatorListener.onOperate(1, appView.bindAd);
        }
    }
}
