package com.cmcm.ad.data.util;

import android.text.TextUtils;

/**
 * url 帮助类
 *
 */
public final class UrlUtils {
    /**
     * 获取url中的文件名
     *
     * url 带有"?"参数时不做处理
     *
     * @param url 包含文件名的url
     * @return 文件名
     */
    public static String extractFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Returns the text after the last '/'. "a/b/c.mp4" gives "c.mp4", a string with no '/'
        // comes back whole, a trailing '/' gives "", and a query stays attached.
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
