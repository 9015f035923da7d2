/*
 * Adapts a third-party ad to the AdBase interface, and most of its getters return fixed
 * placeholder values. It expires one hour after loadTime, or at once when loadTime was never set,
 * and reports a width that depends only on whether region equals admob_cn.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.view.View;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.b.model.AdBase;
import com.cmcm.ad.sdk.thirdparty.ThirdPartyAd;
import com.cmcm.ad.engine.ad.state.AdContext;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;

public final class AdmobAd extends AdBase {
    private ThirdPartyAd adInstance;
    private String region;

    @Override
    public boolean isExpired() {
        // Example: an ad loaded at time T counts as expired from T + 3,600,000 ms on; a loadTime
        // of 0 counts as expired right away.
        return (loadTime == 0L) || (System.currentTimeMillis() - loadTime >= 60 * 60 * 1000L);
    }

    @Override
    protected final int getAdWidth() {
        // A null region counts as not admob_cn. The width depends only on whether region
        // equals admob_cn.
        return "admob_cn".equals(region) ? 8014 : 8015;
    }

    @Override
    public void bindView(View view) {
        // The context comes from the SDK's app info, not from the passed view.
        context = AdSdkCore.getInstance().getAppInfo().getContext();
        if (adInstance == null) {
            return;
        }
    }

    @Override
    protected final void fillClickHandler() {
        super.fillClickHandler();
        // Turns off the shared click handler and installs a callback with an empty body, so a
        // callback through this handler performs no action.
        clickHandler.setEnabled(false);
        clickHandler.setCallback(new AdContext.Callback2() {

            @Override
            public void onCallback() {
            }
        });
    }

    @Override
    public void unShow() {
        super.unShow();
    }

    @Override
    public final boolean isSelfRendered() {
        return false;
    }

    @Override
    protected final int getDefaultType() {
        return 0;
    }

    @Override
    protected final String getReportSourceId() {
        return "com.google.ad";
    }

    @Override
    protected final String getAdImageUrl() {
        return "";
    }

    @Override
    protected final int getAdHeight() {
        return -1;
    }

    @Override
    protected final String getAdLink() {
        return null;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final String getIconUrl() {
        return null;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getPackageName() {
        return null;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public AdInfoProvider getInfo() {
        return null;
    }

    @Override
    public final int getImpressions() {
        return 0;
    }

    @Override
    public final int getInteractionType() {
        return 0;
    }
}
