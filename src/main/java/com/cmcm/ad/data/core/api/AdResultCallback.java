package com.cmcm.ad.data.core.api;

import com.cmcm.ad.data.b.model.AdItem;

/**
 * AdPreloader runs preload on a thread pool, so Callback2 methods arrive off the calling thread. A
 * null callback makes AdPreloader return without doing any work.
 */
public interface AdResultCallback {
    /**
     * Result receiver of {@link AdResultCallback}.
     */
    public interface Callback2 {
        /**
         * Callback for when the ad loaded successfully.
         *
         * @param type Ad type.
         * @param ad Loaded ad item.
         */
        public void onLoaded(final byte type, final AdItem ad);

        /**
         * Callback for when the ad load fails.
         *
         * @param type Call type.
         * @param ad The given ad item.
         * @param errorCode The error code.
         */
        public void onFailed(final byte type, final AdItem ad, final int errorCode);
    }

    /**
     * Preload resources asynchronously.
     *
     * @param type Ad type.
     * @param ad The given ad item
     * @param callback Result receiver, can be null.
     * @param cached Passed on when collecting the ad's urls.
     */
    public void preload(final byte type, final AdItem ad, final Callback2 callback, boolean cached);
}
