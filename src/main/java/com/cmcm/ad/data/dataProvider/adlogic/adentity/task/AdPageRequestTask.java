package com.cmcm.ad.data.dataProvider.adlogic.adentity.task;

import android.os.Bundle;

import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdResponseParser;

/**
 * The request task of a paged position (first page): the same request under the callback names
 * onLoaded / onLoadError, started with start.
 */
public class AdPageRequestTask extends AdRequestTask {

    public AdPageRequestTask(int count, String posId, Bundle extras) {
        super(count, posId, extras);
        this.page = 1;
    }

    public final void start(Void... params) {
        execute(params);
    }

    @Override
    public final void onSuccess(AdResponseParser response) {
        onLoaded(response);
    }

    @Override
    public final void onFailure(AdResponseParser response) {
        onLoadError(response);
    }

    public void onLoaded(AdResponseParser response) {
        super.onSuccess(response);
    }

    public void onLoadError(AdResponseParser response) {
    }
}
