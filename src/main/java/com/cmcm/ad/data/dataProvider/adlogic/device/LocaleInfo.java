/*
 * Holds one language code and one country code, alongside static code strings and two default
 * markers that LocaleHelper and AdUtils compare against. The constants are public, static and not
 * final, so any caller can reassign them, which changes every later comparison.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

/**
 * 语言地区偏好信息
 *
 */
public final class LocaleInfo {
    public static String POLISH = "pl";
    public static String CROATIAN = "hr";
    public static String CZECH = "cs";
    public static String MALAY = "ms";
    public static String SERBIAN = "sr";
    public static String BULGARIAN = "bg";
    public static String DANISH = "da";
    public static String HINDI = "hi";

    /**
     * Marker meaning that no country was chosen; LocaleHelper compares against it ignoring case
     * and then reads the system country.
     */
    public static String COUNTRY_DEFAULT = "country_default";
    public static String COUNTRY_CN = "CN";

    public static String COUNTRY_TW = "TW";
    public static String COUNTRY_US = "US";
    public static String COUNTRY_BR = "BR";
    public static String LANGUAGE_DEFAULT = "language_default";
    public static String ENGLISH = "en";
    public static String GERMAN = "de";
    public static String SPANISH = "es";
    public static String FRENCH = "fr";
    public static String HUNGARIAN = "hu";
    public static String ITALIAN = "it";
    public static String KOREAN = "ko";
    public static String PORTUGUESE = "pt";
    public static String ROMANIAN = "ro";
    public static String RUSSIAN = "ru";
    public static String TURKISH = "tr";
    public static String VIETNAMESE = "vi";
    public static String CHINESE = "zh";
    public static String GREEK = "el";
    /**
     * Older Java Locale.getLanguage returns the legacy codes iw and in, so both forms of these
     * codes are kept.
     */
    public static String HEBREW_LEGACY = "iw";
    public static String HEBREW = "he";
    public static String INDONESIAN_LEGACY = "in";
    public static String INDONESIAN = "id";
    public static String JAPANESE = "ja";
    public static String THAI = "th";
    public static String UKRAINIAN = "uk";
    public static String SLOVAK = "sk";
    public static String ARABIC = "ar";
    public static String DUTCH = "nl";
    public static String NORWEGIAN = "nb";

    /**
     * 语言代码
     */
    public String language = "";
    /**
     * 国家代码
     */
    public String country = "";
    private int mode = 0;
    private boolean enabled = false;

    public LocaleInfo(final String language, final String country) {
        super();
        this.language = language;
        // A null country is stored as an empty string, while language is stored as given and may
        // be null.
        this.country = (null == country ? "" : country);
    }
}
