package com.cmcm.ad.report;

import com.cmcm.ad.engine.ad.config.KeyValueWriter;

/**
 * KeyValueWriter that discards every event; BaseReport.send uses it when no writer is set.
 */
public final class NullReporter implements KeyValueWriter {
    @Override
    public final void write(String key, String value) {
        //do nothing
    }
}
