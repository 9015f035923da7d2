/*
 * Logs each key and data pair the ad library writes, at error level under the Infoc_report tag.
 */
package com.melratec.game.adsdk;

import android.util.Log;

import com.cmcm.ad.engine.ad.config.KeyValueWriter;

public final class AdInfocLogger implements KeyValueWriter {
    @Override
    public final void write(final String key, final String data) {
        Log.e("Infoc_report", key + " start report, data is " + data);
    }
}
