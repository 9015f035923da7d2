/*
 * Contract for one ad placement session: attach a load listener, read the ads it holds, fetch a
 * single ad through a callback, and close it.
 */
package com.cmcm.ad.data.core.api;

import android.os.Bundle;

import com.cmcm.ad.data.b.model.AdItem;
import com.cmcm.ad.engine.ad.load.AdLoadCallback;
import com.cmcm.ad.engine.ad.load.AdLoadListener;

import java.util.List;

public interface AdSession {
    public void setListener(AdLoadListener listener);

    public List<AdItem> getAds();

    public AdItem fetchAd(String type, AdLoadCallback callback, boolean fill, Bundle extras);

    public void close();
}
