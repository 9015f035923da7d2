package com.cmcm.ad.data.dataProvider.adlogic;

import java.util.List;

/**
 * Ads are cached before listeners are notified, so a loaded callback finds them. The notification
 * still fires if cacheAds dropped the batch.
 */
final class CmLoader$2 implements Runnable {
    final CmLoader outer;
    final List             items;

    CmLoader$2(CmLoader cmLoader, List items) {
        this.outer = cmLoader;
        this.items = items;
    }

    @Override
    public final void run() {
        this.outer.cacheAds(this.items);
        this.outer.notifyAdLoaded("cm_h");
    }

}
