package com.cmcm.ad.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Dip to pixel conversion and screen sizes.
 */
public final class DensityUtils {
    /**
     * Height in dip kept free under a full-screen ad image (the bottom logo bar of a splash).
     */
    private static final float RESERVED_HEIGHT_DP = 100f;

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics(context)) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getReservedHeight(Context context) {
        return dpToPx(context, RESERVED_HEIGHT_DP);
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
