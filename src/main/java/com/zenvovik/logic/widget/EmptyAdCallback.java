/*
 * Ad load listener that keeps a page reference but ignores both start and failure, for calls that
 * require a listener.
 */
package com.zenvovik.logic.widget;

import com.cmcm.ad.engine.ad.load.AdLoadListener;
import com.cmcm.ad.engine.ad.load.Counter;

final class EmptyAdCallback extends AdLoadListener  {

    final TaskCenterPage page;

    EmptyAdCallback(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(Counter counter) {

    }
}
