/*
 * Base for ad providers that forwards load and error events to an optional native listener and
 * stores the limit passed through setLimit; subclasses supply the placement and the remaining
 * AdProvider methods.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

import java.util.List;

import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.data.dataProviderCoordinator.callback.AdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.nativead.NativeAdListener;

public abstract class BaseAdProvider implements AdProvider {

    public NativeAdListener nativeListener;
    protected int limit;

    public final void notifyAdLoaded(String placementID) {
        // Reading the field once means the same listener is both null-checked and called, even if
        // the field changes between the two steps.
        NativeAdListener listener = this.nativeListener;
        if (listener != null) {
            listener.onAdLoaded(placementID);
        }
    }

    public final void notifyAdError(String placementID, int errCode, String errMsg) {
        NativeAdListener listener = this.nativeListener;
        if (listener != null) {
            listener.onAdError(placementID, errCode, errMsg);
        }
    }

    @Override
    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final int getLimit() {
        return this.limit;
    }

    public abstract void setPlacement(String placementID);

    @Override
    public List<AdItem> getCachedAds(int limit) {
        return null;
    }
}
