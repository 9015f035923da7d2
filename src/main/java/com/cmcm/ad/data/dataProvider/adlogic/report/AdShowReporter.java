package com.cmcm.ad.data.dataProvider.adlogic.report;

import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.adlogic.adentity.AdDetails;
import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;

import java.util.HashMap;
import java.util.Map;

import app.sdk.ServerHosts;

/**
 * Picks impression report: remembers when each position last showed an ad and calls the ad's
 * impression tracking URL.
 */
public final class AdShowReporter {
    private static final AdShowReporter INSTANCE = new AdShowReporter();
    private final Map<String, Long> lastShowTimes = new HashMap<String, Long>();

    public static AdShowReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void setLastShowTime(String posId, long time) {
        lastShowTimes.put(posId, time);
    }

    public synchronized long getLastShowTime(String posId) {
        Long time = lastShowTimes.get(posId);
        return time == null ? 0L : time;
    }

    /**
     * Runs on a background thread: records the show time of the entity's position and calls its
     * impression tracking URL, if any.
     */
    public void reportShow(String adId, AdDetails details) {
        if (details == null) {
            return;
        }
        setLastShowTime(details.getPositionId(), System.currentTimeMillis());
        String url = details.getExtString("impr_tracking_url");
        if (TextUtils.isEmpty(url)) {
            try {
                url = new org.json.JSONObject(details.getRawJson()).optString("impr_tracking_url");
            } catch (Exception e) {
                url = null;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            AdRequestClient.fetchUrl(ServerHosts.rewrite(url));
        }
    }
}
