package com.melratec.game.common.utils;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour as a page background shows it: fully opaque.
     */
    public static int adjust(int color) {
        return color | 0xFF000000;
    }
}
