/*
 * Reads a string parameter from an ad item by calling its invoke with code 1 and the key, giving
 * null when the item or key is missing or the value is not a String.
 */
package com.cmcm.ad.data.util;

import android.text.TextUtils;

import com.cmcm.ad.engine.ad.AdItem;

/**
 * 用于读取一些关于ad的参数
 *
 */
public final class AdParamUtils {

    /**
     * 获取添加到ad的字符串参数
     *
     * @param keyResult key值
     * @return 字符串参数值
     */
    public static String getStringParam(AdItem item, String keyResult) {
        if (item == null || TextUtils.isEmpty(keyResult)) {
            return null;
        }

        Object result = item.invoke(1, keyResult);
        if (result == null || !(result instanceof String)) {
            return null;
        }

        return (String) result;
    }

}
