/*
 * Receives load results: subclasses must implement onSuccess and onError, while onUpdate is an
 * empty default they may override.
 */
package com.cmcm.ad.engine.ad.load;

import com.cmcm.ad.engine.ad.AdItem;

import java.util.List;

/**
 * 广告加载回调
 */
public abstract class AdLoadCallback {

    public void onUpdate(List<AdItem> adItems) {}

    public abstract void onError(Counter counter);

    public abstract void onSuccess(List<AdItem> adItems);
}
