package com.melratec.game.adsdk;

import android.util.Log;

import com.cmcm.ad.engine.ad.config.KeyValueWriter;

/**
 * Writes each key and data pair to the error log and does nothing else.
 */
public final class AdInfocLogger implements KeyValueWriter {
    @Override
    public final void write(final String s, final String s2) {
        Log.e("Infoc_report", s + " start report, data is " + s2);
    }
}
