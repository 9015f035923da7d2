package com.cmcm.ad.data.dataProvider.adlogic.adentity.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.ad.common.util.async.BackgroundTask;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdResponseParser;
import com.cmcm.ad.report.builder.RemoteLoadBuilder;

/**
 * Fetches one batch of ads for a position from the Picks server off the main thread and answers
 * on the main thread: onSuccess with the parsed answer, onFailure when nothing usable came back.
 */
public class AdRequestTask extends BackgroundTask<Void, Void, AdResponseParser> {
    public int batchSize;
    public int adn = AdRequestClient.DEFAULT_ADN;
    public int requestMode;
    public int timeout;
    protected final int count;
    protected final Bundle extras;
    protected String slotId;
    protected int page;
    protected int offset;

    public AdRequestTask(int count, String scene, Bundle extras) {
        this.count = count;
        this.slotId = scene;
        this.extras = extras;
    }

    public void setSlotId(String slotId) {
        if (!TextUtils.isEmpty(slotId)) {
            this.slotId = slotId;
        }
    }

    @Override
    public AdResponseParser doInBackground() {
        AdRequestClient.RequestBuilder builder = new AdRequestClient.RequestBuilder(adn, extras);
        builder.setPosId(slotId);
        builder.addAdn(batchSize > 0 ? Math.min(batchSize, count) : count);
        if (page > 0) {
            builder.addPage(page);
        }
        if (offset > 0) {
            builder.addOffset(offset);
        }
        RemoteLoadBuilder report = new RemoteLoadBuilder();
        report.setPosId(slotId);
        AdResponseParser response = AdRequestClient.fetchAd(slotId, builder.getUri(), report);
        report.finish().send();
        return response;
    }

    @Override
    public void onPostExecute(AdResponseParser response) {
        if (response != null && response.isSuccess()) {
            onSuccess(response);
        } else {
            onFailure(response);
        }
    }

    /**
     * Keeps the paging offset for the next request of this task.
     */
    public void onSuccess(AdResponseParser response) {
        offset = response == null ? offset : response.offset;
    }

    public void onFailure(AdResponseParser response) {
    }
}
