/*
 * Holds the ordered ad channels for one slot, built by AdSourceFactory. It also holds the handler
 * that callbacks are posted to and the task currently loading. AdLoadTask reads these fields
 * directly as it walks the channels.
 */
package com.cmcm.ad.reward.load;

import android.content.Context;
import android.os.Handler;

import com.cmcm.ad.task.AdSourceFactory;
import com.cmcm.ad.g.a.contract.AdChannel;

import java.util.List;

public final class RewardVideoLoader {
    public List<AdChannel> ads;
    private Context context;
    Handler handler;
    RewardVideoTask currentTask;
    String slotId;

    public RewardVideoLoader(Context context, String slotId, Handler handler) {
        this.handler = handler;
        this.slotId = slotId;
        this.context = context;
        this.ads = AdSourceFactory.createAdSources(context, slotId);
    }

    /**
     * Only sets a flag: a running load continues, but the task's pending cache callback is
     * suppressed.
     */
    public final void cancel() {
        if (this.currentTask != null) {
            this.currentTask.cancelled = true;
        }
    }

    public final void reloadAds() {
        // Rebuilds the channel list only when it is null or empty and a context is available.
        if ((this.ads == null || this.ads.size() == 0) && this.context != null) {
            this.ads = AdSourceFactory.createAdSources(this.context, this.slotId);
        }
    }
}
