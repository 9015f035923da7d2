package com.cmcm.ad.utils.rom;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which the SDK hides, through reflection.
 */
public final class SystemProperties2 {

    /**
     * The property's value, or def when it is unset or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            Object value = method.invoke(null, key, def);
            return value == null ? def : (String) value;
        } catch (Throwable e) {
            return def;
        }
    }
}
