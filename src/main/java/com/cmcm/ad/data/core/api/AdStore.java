/*
 * Contract for a bounded ad pool: take an ad with or without removing it, add, check, list and
 * clear ads, and set refill limits.
 */
package com.cmcm.ad.data.core.api;

import com.cmcm.ad.data.b.model.AdItem;

import java.util.List;

public interface AdStore {
    AdItem getAd(boolean remove);

    void setLimits(int limit, int refillThreshold, int refillBatch);

    void addAd(AdItem ad);

    boolean hasAd();

    List<AdItem> getAds();

    void clear();
}
