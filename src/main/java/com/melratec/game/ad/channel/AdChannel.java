package com.melratec.game.ad.channel;

import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.jsapi.ValueListener;

/**
 * One ad source in AdManager, stored under an ad type key.
 */
public interface AdChannel {
    void destroy();

    void loadAd(String s, ValueListener valueListener);

    void showAd(String s, GameLifecycleListener gameLifecycleListener);

    boolean hasAd(String sceneId);
}
