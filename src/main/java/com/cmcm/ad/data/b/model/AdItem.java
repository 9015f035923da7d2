/*
 * Extends the engine's ad item with the data layer's per-item state: show and click bookkeeping,
 * report flags, priority, index and view type setters, and preload config. AdBase implements every
 * method here except isExpired, which is left to its concrete subclasses.
 */
package com.cmcm.ad.data.b.model;

import com.cmcm.ad.data.preload.AdMainLogic;

public interface AdItem extends com.cmcm.ad.engine.ad.AdItem {
    int getAdSubType();

    long getClickTime();

    int getShowCount();

    int getAssignedPriority();

    int getReportState();

    int getRetryCount();

    int getViewType();

    String getCachedContent(boolean flag);

    void setViewType(int viewType);

    void setExtra(String extra);

    void setAdIndex(int adIndex);

    void setPriority(int priority);

    void setExtraConfig(AdMainLogic.PreloadState preloadState);

    void putExtra(String key, String value);

    boolean shouldRefresh();

    void markClickReported();

    void markClickTime();

    void markClicked();

    void markReportFailed();

    boolean isAppInstalled();

    boolean isClicked();

    boolean isDeepLink();

    boolean isLandingPage();

    boolean isPreload();

    boolean isSkipClick();

    boolean isValid();

    boolean isVideoAd();

    /**
     * true selects the click report flag, false the show report flag.
     */
    boolean hasReported(boolean forClick);

    void resetShowCount();

    void resetState();

    /**
     * True once the item is past its cache time; AdBase answers isInstalled() with it.
     */
    boolean isExpired();
}
