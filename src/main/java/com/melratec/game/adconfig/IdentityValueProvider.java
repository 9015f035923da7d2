/*
 * Answers the ad SDK's config value reads by returning each passed-in string, int or boolean
 * unchanged, with no lookup or conversion.
 */
package com.melratec.game.adconfig;

import com.cmcm.ad.feed.core.config.ConfigValueReader;

/**
 * <tt>扩展属性值的提供者，原样返回传入的值</tt>
 */

public final class IdentityValueProvider implements ConfigValueReader {
    @Override
    public final String readString(String in) {
        return in;
    }

    @Override
    public final int readInt(int in) {
        return in;
    }

    @Override
    public final boolean readBoolean(boolean in) {
        return in;
    }
}
