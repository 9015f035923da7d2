/*
 * Receives the ad SDK's report calls; the method only builds a local text from the type and
 * message.
 */
package com.melratec.game.adconfig;

import com.cmcm.ad.feed.core.config.PreferenceWriter;

public final class AdReportLogger implements PreferenceWriter {
    @Override
    public final void report(String type, String message) {
        new StringBuilder().append(type).append(" start report, data is ").append(message);
    }
}
