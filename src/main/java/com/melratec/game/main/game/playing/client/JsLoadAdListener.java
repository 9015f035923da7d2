/*
 * Reports ad-loading progress to the game as actionLoadAd callbacks: onStart sends "1" and
 * onProgress sends the code that AdCodeMapper gives for the progress value.
 */
package com.melratec.game.main.game.playing.client;

import com.pelvito.sdk.jsapi.AdCodeMapper;
import com.pelvito.sdk.jsapi.ValueListener;

final class JsLoadAdListener implements ValueListener {
    final JsCallbackSender sender;

    JsLoadAdListener(JsCallbackSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onProgress(int progress) {
        JsCallbackSender.sendCallback("actionLoadAd", AdCodeMapper.toResultCode(progress));
    }

    @Override
    public final void onStart() {
        JsCallbackSender.sendCallback("actionLoadAd", "1");
    }
}
