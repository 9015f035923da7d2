/*
 * Caches display measurements. init stores the DisplayMetrics of the given Resources, which
 * getWidthPixels and dpToPx read and which getScreenWidth uses to seed its fallback size.
 * getScreenWidth works out the full screen size only once. It tries reflection on Display first,
 * then Display.getRealSize, then the fallback. It keeps width and height in portrait order in
 * static fields guarded by the initialized flag, so later calls return the cached width without
 * using the context.
 */
package com.cmcm.cn.loginsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 获取显示屏尺寸相关信息的工具
 */
public final class DisplayUtil {

    /** 默认宽度  */
    private static int defaultWidth = 480;

    /** 默认长度  */
    private static int defaultHeight = 800;

    /** 屏幕宽度  */
    private static int screenWidth = defaultWidth;

    /** 屏幕长度  */
    private static int screenHeight = defaultHeight;

    /** 初始化标志  */
    private static boolean initialized = false;

    /** 显示屏数据 */
    private static DisplayMetrics metrics = null;

    /**
     * 根据本地资源的设置更新显示样式
     *
     * @param res 本地资源
     */
    public static void init(Resources res) {
        // Replaces any earlier metrics, but a width already cached by getScreenWidth is not
        // recomputed.
        metrics = res.getDisplayMetrics();
    }

    public static int getWidthPixels() {
        // Returns 0 until init has stored metrics.
        if (null != metrics) {
            return metrics.widthPixels;
        }
        return 0;
    }

    public static int dpToPx(float dp) {
        // Relies on init having stored metrics; the result is truncated, so 7 dp at density 1.5
        // gives 10.5 and then 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * 显示工具方法，反射调用
     *
     * @param display 显示器
     * @param funcName 函数名
     * @param paramclazz 参数类型
     * @param result 调用参数
     * @return 返回调用的输出
     */
    private static Object invokeDisplayMethod(final Object display, final String funcName,
                                              final Class paramclazz, final Object[] result) {

        // Stays null when the lookup or the call throws, because any Exception is swallowed;
        // callers must cope with a null result.
        Object ret = null;
        try {
            final Class<?> displayClass = Class.forName("android.view.Display");
            final Method activityMethod;

            if (paramclazz != null) {
                activityMethod = displayClass.getDeclaredMethod(funcName, paramclazz);
            } else {
                activityMethod = displayClass.getDeclaredMethod(funcName);
            }
            // getDeclaredMethod also finds non-public methods, so access is opened before
            // invoking.
            activityMethod.setAccessible(true);
            ret = activityMethod.invoke(display, result);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获得屏幕宽度
     *
     * @param context 上下文对象
     * @return 返回屏幕宽度信息
     */
    public static int getScreenWidth(Context context) {
        // Runs once; after initialized is set, later calls return the cached width even if the
        // orientation has changed.
        if (!initialized) {
            context = context.getApplicationContext();

            final Resources res = context.getResources();
            // Without init, dm is null and the defaults stay 480 by 800.
            final DisplayMetrics dm
                    = null != metrics ? metrics : null;

            if (res != null && dm != null) {
                final Configuration configuration = res.getConfiguration();
                // In landscape the reported width is the long side, so the values are swapped to
                // keep the defaults in portrait order: metrics of 1920 by 1080 become defaultWidth
                // 1080 and defaultHeight 1920.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    DisplayUtil.defaultWidth = dm.heightPixels;
                    DisplayUtil.defaultHeight = dm.widthPixels;
                } else {
                    DisplayUtil.defaultWidth = dm.widthPixels;
                    DisplayUtil.defaultHeight = dm.heightPixels;
                }
            }
            try {
                final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Levels above JELLY_BEAN get the full display size from getRealMetrics through
                // reflection; if reflection fails, outMetrics keeps its zero fields and the
                // Math.max step below raises them to the defaults.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    final DisplayMetrics outMetrics = new DisplayMetrics();
                    DisplayUtil.invokeDisplayMethod(display, "getRealMetrics", DisplayMetrics.class, new Object[]{outMetrics});

                    if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        DisplayUtil.screenWidth = outMetrics.heightPixels;
                        DisplayUtil.screenHeight = outMetrics.widthPixels;
                    } else {
                        DisplayUtil.screenWidth = outMetrics.widthPixels;
                        DisplayUtil.screenHeight = outMetrics.heightPixels;
                    }

                } else {
                    // Older levels read the raw sizes; a failed reflective call returns null, the
                    // Integer unboxing below then throws, and control moves to the catch branch.
                    final Object height_obj = DisplayUtil.invokeDisplayMethod(display, "getRawHeight", null, null);
                    final Object width_obj = DisplayUtil.invokeDisplayMethod(display, "getRawWidth", null, null);

                    final int display_height = ((Integer) height_obj).intValue();
                    final int display_width = ((Integer) width_obj).intValue();
                    if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        DisplayUtil.screenWidth = display_height;
                        DisplayUtil.screenHeight = display_width;
                    } else {
                        DisplayUtil.screenWidth = display_width;
                        DisplayUtil.screenHeight = display_height;
                    }
                }
            } catch (final Exception ex) {
                // Second attempt through getRealSize on Android 4.2 and later; on older levels
                // point stays 0 by 0 and the Math.max step replaces it with the defaults.
                try {
                    final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    final Point point = new Point();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // Android 4.2
                        display.getRealSize(point);
                    }

                    if (res != null && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        DisplayUtil.screenWidth = point.y;
                        DisplayUtil.screenHeight = point.x;
                    } else {
                        DisplayUtil.screenWidth = point.x;
                        DisplayUtil.screenHeight = point.y;
                    }
                } catch (final Exception ex2) {
                    DisplayUtil.screenWidth = DisplayUtil.defaultWidth;
                    DisplayUtil.screenHeight = DisplayUtil.defaultHeight;
                }
            }

            // Clamps each side to at least the defaults, so a zero or smaller reading never wins:
            // a reading of 0 by 0 with defaults 1080 by 1920 yields 1080 by 1920.
            DisplayUtil.screenWidth = Math.max(DisplayUtil.screenWidth, DisplayUtil.defaultWidth);
            DisplayUtil.screenHeight = Math.max(DisplayUtil.screenHeight, DisplayUtil.defaultHeight);

            DisplayUtil.initialized = true;
        }

        return DisplayUtil.screenWidth;
    }

}
