/*
 * Converts and applies screen sizes for ad views, reading display metrics from the SDK's
 * application context held by AdSdkCore. It gives the screen width in pixels, converts dp values
 * to pixels, formats a width and height as text, and rewrites a view's layout width and height.
 */
package com.cmcm.ad.ui.util;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.ad.AdSdkCore;

import java.util.Locale;

/**
 * Title: com.cmcm.ad.ui.util
 * Description: DisplayUtils
 */
public final class DisplayUtils {

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = null;
        try {
            displayMetrics = AdSdkCore.getInstance().appContext.getResources().getDisplayMetrics();
        } catch (Exception e) {
            displayMetrics = AdSdkCore.getInstance().appContext.getResources().getDisplayMetrics();
        }
        // A null metrics object gives a width of 0.
        if (displayMetrics != null) {
            return displayMetrics.widthPixels;
        } else {
            return 0;
        }
    }

    /**
     * dip转为PX
     */
    public static int dipToPx(int px) {
        int dp = 0;
        try {
            // The argument is treated as a dp value, and the float result is truncated toward
            // zero; for example, at density 1.5, 10 gives 15 and 3 gives 4.5, which becomes 4.
            dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px,
                    AdSdkCore.getInstance().appContext.getResources().getDisplayMetrics());
        } catch (Exception e) {
            dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px,
                    AdSdkCore.getInstance().appContext.getResources().getDisplayMetrics());
        }
        return dp;
    }

    /**
     * 格式化规格
     */
    public static String formatResolution(int width, int height) {
        // Formats with Locale.US so the digits stay ASCII in any locale; for example, 1280 and 720
        // give "1280*720".
        return TextUtils.isEmpty("") ? String.format(Locale.US, "%d*%d", width, height) : "";
    }

    /**
     * -3 acts as a "leave unchanged" marker for either dimension, so (-3, 200) changes only the
     * height; any other value, including MATCH_PARENT (-1) and WRAP_CONTENT (-2), is written as
     * given.
     */
    public static void setViewSize(View contentView, int width, int height) {
        if (contentView == null) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // A view that has not yet been given layout params is left untouched.
        if (layoutParams == null) {
            return;
        }

        if (width != -3) {
            layoutParams.width = width;
        }

        if (height != -3) {
            layoutParams.height = height;
        }

        // Setting the params back requests a new layout pass; changing the fields alone would not.
        contentView.setLayoutParams(layoutParams);
    }

}
