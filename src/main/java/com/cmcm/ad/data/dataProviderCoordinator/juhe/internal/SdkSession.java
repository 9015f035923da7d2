package com.cmcm.ad.data.dataProviderCoordinator.juhe.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.model.SdkConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.context.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The aggregator's session: who the publisher is and the placement config, which is the host
 * config text set as the session tag (JSON
 * {"placements":{"posId":[{"type":"tt","slotId":"...","weight":10}, ...]}}).
 */
public final class SdkSession {
    private static final SdkSession INSTANCE = new SdkSession();

    public Context context;
    public String publisherId;
    public SharedPreferences settings;
    public ContextHolder holder;
    public String tag;
    public boolean useDefaultTag = true;
    private boolean active = true;

    public static SdkSession getInstance() {
        return INSTANCE;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized boolean isActive() {
        return active;
    }

    /**
     * The sources configured for a placement, highest weight first; empty when the placement or
     * the config is missing.
     */
    public List<SdkConfig> getConfigs(String placeId) {
        List<SdkConfig> list = new ArrayList<SdkConfig>();
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(placeId)) {
            return list;
        }
        try {
            JSONObject placements = new JSONObject(tag).optJSONObject("placements");
            JSONArray sources = placements == null ? null : placements.optJSONArray(placeId);
            for (int i = 0; sources != null && i < sources.length(); i++) {
                JSONObject source = sources.optJSONObject(i);
                if (source != null) {
                    list.add(new SdkConfig(source.optString("type"), source.optString("slotId"),
                            source.optInt("weight")));
                }
            }
        } catch (Exception e) {
            return list;
        }
        Collections.sort(list, new Comparator<SdkConfig>() {
            @Override
            public int compare(SdkConfig a, SdkConfig b) {
                return b.weight - a.weight;
            }
        });
        return list;
    }
}
