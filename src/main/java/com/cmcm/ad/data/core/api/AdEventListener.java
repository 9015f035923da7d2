package com.cmcm.ad.data.core.api;

import android.os.Bundle;

import com.cmcm.ad.data.b.model.AdItem;

import java.util.List;

public interface AdEventListener {
    /**
     * Result receiver of {@link AdEventListener}.
     */
    public interface Callback2 {
        /**
         * Callback if an ad was successfully loaded.
         *
         * @param type Ad type.
         * @param result List of ad item.
         */
        public void onSuccess(final byte type, final List<AdItem> result);

        /**
         * Callback for when the ad request fails.
         *
         * @param type Ad type.
         * @param errorCode The error code.
         */
        public void onError(final byte type, final int errorCode);
    }

    /**
     * AdLoaderWrapper copies these values into fields. posId, adn, timeout and mode only reach its
     * loaders when they are first built, so later calls change nothing for an existing loader.
     */
    public void setConfig(String posId, int requestCount, int logicMode, int adn, int timeout);

    public void setEnabled(boolean enabled);

    public void onRequest(final byte type, final Callback2 callback, final Bundle extras);

    public void onRequestCached(final byte type, final Callback2 callback, final Bundle extras);
}
