/*
 * Returns the screen width in pixels. Width and height are read together from the default
 * display's metrics once and cached in static fields.
 */
package com.cmcm.ad.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cmcm.ad.AdSdkCore;

public final class ScreenUtils {
    private static int screenWidth      = 0;
    private static int screenHeight     = 0;

    private static final Object sizeLock = new Object();

    /**
     * @return screen width in pixel
     */
    public static int getScreenWidth() {
        // Once a width is known it is returned without taking the lock. Inside the lock, the
        // re-check lets only the first thread through do the lookup.
        if (screenWidth > 0) {
            return screenWidth;
        }

        synchronized (sizeLock) {
            if (screenWidth == 0 || screenHeight == 0) {
                Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                final DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }
        return screenWidth;
    }

}
