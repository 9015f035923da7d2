/*
 * Ad source contract: load ads, fetch live or cached lists by count, report availability and set a
 * limit; Callback2 signals the loading outcome.
 */
package com.cmcm.ad.data.dataProviderCoordinator.callback;

import com.cmcm.ad.data.b.model.AdItem;

import java.util.List;

public interface AdProvider {

    List<AdItem> getAds(int count);

    void loadAds();

    List<AdItem> getCachedAds(int count);

    boolean isAvailable();

    void setLimit(int limit);

    interface Callback2 {

        void onLoaded();

        void onError(int error_code);
    }
}
