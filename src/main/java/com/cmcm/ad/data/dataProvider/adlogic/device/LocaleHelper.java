/*
 * Builds a LocaleInfo from the context's configuration locale, and converts byte counts to rounded
 * megabytes.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.content.Context;

/**
 * 语言地区偏好各种辅助操作<br/>
 *
 */
public final class LocaleHelper {
    /**
     * 获取当前语言和国家。<br/>
     * 语言或国家为默认值时，使用系统配置替换掉.
     *
     * @return 当前语言和国家
     */
    public static LocaleInfo getLocaleInfo(final Context context) {
        if (context == null) {
            return null;
        }

        String language = LocaleInfo.LANGUAGE_DEFAULT;
        String country = LocaleInfo.COUNTRY_DEFAULT;

        // Both values start at the default markers, so both are always taken from the
        // configuration locale; country may be empty for a language-only locale.
        if (language.equalsIgnoreCase(LocaleInfo.LANGUAGE_DEFAULT)) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        if (country.equalsIgnoreCase(LocaleInfo.COUNTRY_DEFAULT)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return new LocaleInfo(language, country);
    }

    /**
     * 字节数转成MB数
     *
     * @param bytes 字节数
     * @return MB数
     */
    public static int bytesToMegabytes(final long bytes) {
        // Divides by 1048576 and rounds half up: 1572864 bytes (1.5 MB) gives 2, 524288 gives 1,
        // and 500000 gives 0.
        float mb = bytes / 1048576f;
        return Math.round(mb);
    }
}
