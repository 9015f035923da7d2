/*
 * Returns every int, string and boolean argument unchanged, so each lookup yields exactly the
 * value passed in.
 */
package com.melratec.game.adsdk;

import com.cmcm.ad.engine.ad.config.ValueProvider;

public final class AdPassThroughConfig implements ValueProvider {
    @Override
    public final int getInt(int value) {
        return value;
    }

    @Override
    public final String getString(String value) {
        return value;
    }

    @Override
    public final boolean getBoolean(boolean value) {
        return value;
    }
}
