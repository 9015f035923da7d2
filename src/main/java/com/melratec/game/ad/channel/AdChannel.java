/*
 * One ad source: it loads and shows ads per scene, reports availability per scene, and releases
 * its resources on destroy.
 */
package com.melratec.game.ad.channel;

import com.pelvito.sdk.jsapi.GameLifecycleListener;
import com.pelvito.sdk.jsapi.ValueListener;

public interface AdChannel {
    void destroy();

    void loadAd(String scene, ValueListener valueListener);

    void showAd(String scene, GameLifecycleListener gameLifecycleListener);

    boolean hasAd(String sceneId);
}
