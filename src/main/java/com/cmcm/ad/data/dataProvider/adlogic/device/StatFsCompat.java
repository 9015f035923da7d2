/*
 * Reads available blocks, total blocks and block size from a StatFs as long values across API
 * levels. Below API 18 each method calls the int getter directly. From 18 on it looks up the
 * matching Long getter by reflection and invokes it, falling back to the int getter when the
 * lookup or the call fails. The three methods repeat this pattern and share no state.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.os.Build;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 系统空间监测，Android 4.3以下版本兼容
 *
 */
public final class StatFsCompat {
    /**
     * 获取指定路径的可用块数
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableBlocksCompat(final StatFs statFs) {
        // JELLY_BEAN_MR2 is API 18, the level that added the long getters, so older devices go
        // straight to the int getter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocks();
        }

        Method method = null;
        try {
            // getMethod only finds public methods; a failed lookup is printed and leaves method
            // null for the fallback below.
            method = statFs.getClass().getMethod("getAvailableBlocksLong");
        } catch (final NoSuchMethodException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        }
        if (null == method) {
            return statFs.getAvailableBlocks();
        }
        try {
            // invoke returns the long boxed as an Object, so it is cast to Long and unboxed.
            return (long) (Long) method.invoke(statFs);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        } catch (final IllegalAccessException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        } catch (final InvocationTargetException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        }
        // Reached only after the reflective call threw; the int getter's result is widened to
        // long.
        return statFs.getAvailableBlocks();
    }

    /**
     * 获取块总数
     *
     * @param statFs 存储空间对象
     * @return 块总数
     */
    @SuppressWarnings("deprecation")
    public static long getBlockCountCompat(final StatFs statFs) {
        // Same API 18 split as the available-blocks method, here for the total block count.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockCount();
        }

        Method method = null;
        try {
            method = statFs.getClass().getMethod("getBlockCountLong");
        } catch (final NoSuchMethodException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        }
        if (null == method) {
            return statFs.getBlockCount();
        }
        try {
            return (long) (Long) method.invoke(statFs);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        } catch (final IllegalAccessException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        } catch (final InvocationTargetException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        }
        return statFs.getBlockCount();
    }

    /**
     * 获取块大小
     *
     * @param statFs 存储空间对象
     * @return 块大小
     */
    @SuppressWarnings("deprecation")
    public static long getBlockSizeCompat(final StatFs statFs) {
        // Block size follows the same pattern; multiplying it by a block count gives a size in
        // bytes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockSize();
        }

        Method method = null;
        try {
            method = statFs.getClass().getMethod("getBlockSizeLong");
        } catch (final NoSuchMethodException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        }
        if (null == method) {
            return statFs.getBlockSize();
        }
        try {
            return (long) (Long) method.invoke(statFs);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        } catch (final IllegalAccessException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        } catch (final InvocationTargetException e) {
            e.printStackTrace(); // SUPPRESS CHECKSTYLE
        }
        return statFs.getBlockSize();
    }
}
