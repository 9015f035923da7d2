/*
 * Reports playback events of an embedded feed ad by overriding the base view's hooks, each sending
 * one AdEventLogger event tagged "embeded_ad" with the context from contextRef, the ad item and,
 * for some hooks, position and duration.
 */
package com.bytedance.sdk.openadsdk.core.embedded;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.event.AdEventLogger;
import com.bytedance.sdk.openadsdk.core.model.AdItem;

public final class FeedEmbeddedAdView extends BaseEmbeddedAdView {

    public FeedEmbeddedAdView(Context context, ViewGroup parentView, AdItem adItem) {
        super(context, parentView, adItem);
    }

    @Override
    protected final void onFeedOver() {
        AdEventLogger.logEvent(contextRef.get(), adItem, "embeded_ad", "feed_over", adId, 100);
    }

    @Override
    protected final void onPlayPause() {
        AdEventLogger.logEvent(contextRef.get(), adItem, "embeded_ad", "play_pause", getPlayPosition(),
                getDuration());
    }

    @Override
    protected final void onContinuePlay() {
        // Sends the stored playProgress field rather than getPlayPosition(), so the logged
        // position is the one the base class last saved.
        AdEventLogger.logEvent(contextRef.get(), adItem, "embeded_ad", "continue_play", playProgress,
                getDuration());
    }

    @Override
    protected final void onFeedPlay() {
        AdEventLogger.logEvent(contextRef.get(), adItem, "embeded_ad", "feed_play");
    }

    @Override
    protected final void onFeedPlayRestart() {
        // Logs the same "feed_play" label as onFeedPlay, so a restart and a first play look alike
        // in the log.
        AdEventLogger.logEvent(contextRef.get(), adItem, "embeded_ad", "feed_play");
    }

}
