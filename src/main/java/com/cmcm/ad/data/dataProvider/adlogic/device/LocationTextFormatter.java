/*
 * Fills the {province}, {city} and {district} placeholders in ad text. formatLocation picks one of
 * two modes from the stored LBS error code and a ConfigProxy switch. One mode puts the configured
 * default text in every placeholder. The other uses location names read from StorageProxy,
 * shortened by stripping administrative suffixes taken from string resources. getCityName and
 * getDistrictShortName do the shortening, and the city name also stands in for some district
 * names. DISTRICT_MAP is the only shared state: it maps full region names to short forms and is
 * filled from resources on first use.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.common.util.StorageProxy;

/**
 * 地理位置模板格式化<br/>
 *
 */
public final class LocationTextFormatter {
    /**
     * Keys and values are string-resource pairs. The map is static, filled once when first found
     * empty with a context available, and kept for the life of the process.
     */
    private static final ArrayMap<String, String> DISTRICT_MAP = new ArrayMap<String, String>();

    /**
     * 格式化地理位置模板
     *
     * @param text 待格式化地理位置模板
     * @return 格式化后的地理位置
     */
    public static String formatLocation(final String text) {
        // Replacements accumulate in result, while each placeholder check looks at the original
        // text.
        String result = text;

        // Null or empty text comes back unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        final int errorCode = AdSdkCore.getInstance().prefsStore != null ? AdSdkCore.getInstance().prefsStore.getInt("lbs_location_errorcode", -1) : -1;
        // Real location names are used when the stored error code is 0 or the config switch is
        // off; otherwise every placeholder gets the configured default text. A missing
        // prefsStore counts as -1.
        boolean isRequireTranslateLocation = (errorCode == 0) || !ConfigProxy.getBoolean(false);
        // Example: errorCode 5 with ConfigProxy.getBoolean(false) returning true takes the
        // default-text branch, while errorCode 0 always takes the stored-names branch.
        if (!isRequireTranslateLocation) {
            if (!TextUtils.isEmpty(text)) {
                // 省级显示模板{province}
                if (containsText(text, "{province}")) {
                    // In default mode every placeholder gets the same string, from
                    // ConfigProxy.getString given the lbs_default_text resource text. A null
                    // result leaves the placeholder in place. String.replace swaps every
                    // occurrence, not just the first.
                    final String textReplace = ConfigProxy.getString(AdSdkCore.getInstance().getAppInfo().getContext()
                            .getString(R.string.lbs_default_text));
                    final String province = (null != textReplace ? textReplace : null);
                    result = (null != province ? result.replace("{province}", province) : result);
                }
                // 市级显示模板{city}
                if (containsText(text, "{city}")) {
                    final String textReplace = ConfigProxy.getString(AdSdkCore.getInstance().getAppInfo().getContext()
                            .getString(R.string.lbs_default_text));
                    final String city = (null != textReplace ? textReplace : null);
                    result = (null != city ? result.replace("{city}", city) : result);
                }
                // 县级显示模板{district}
                if (containsText(text, "{district}")) {
                    final String textReplace = ConfigProxy.getString(AdSdkCore.getInstance().getAppInfo().getContext()
                            .getString(R.string.lbs_default_text));
                    final String district = (null != textReplace ? textReplace : null);
                    result = (null != district ? result.replace("{district}", district) : result);
                }
            }
        } else {
            if (!TextUtils.isEmpty(text)) {
                // 省级显示模板{province}
                if (containsText(text, "{province}")) {
                    // A missing stored province is an empty string, and replacing with it removes
                    // the placeholder from the text.
                    String province = StorageProxy.getString("lbs_location_province", "");
                    if (!TextUtils.isEmpty(province)) {
                        final Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                        if (context != null) {
                            // A province or city suffix loses one trailing character, and a
                            // district suffix goes through the short-name map without truncation;
                            // any other ending stays whole. Exactly one character is cut, whatever
                            // the length of the resource string.
                            if (province.endsWith(context.getString(R.string.lbs_province))) {
                                province = province.substring(0, province.length() - 1);
                            } else if (province.endsWith(context.getString(R.string.lbs_city))) {
                                province = province.substring(0, province.length() - 1);
                            } else if (province.endsWith(context.getString(R.string.lbs_district))) {
                                province = getDistrictShortName(province, false);
                            }
                        }
                    }
                    result = (null != province ? result.replace("{province}", province) : result);
                }
                // 市级显示模板{city}
                if (containsText(text, "{city}")) {
                    // The city placeholder always goes through getCityName and its own suffix
                    // rules.
                    String city = getCityName();
                    result = (null != city ? result.replace("{city}", city) : result);
                }
                // 县级显示模板{district}
                if (containsText(text, "{district}")) {
                    String district = StorageProxy.getString("lbs_location_district", "");
                    if (!TextUtils.isEmpty(district)) {
                        final Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                        if (context != null) {
                            final int districtLength = district.length();
                            // District names of two characters or fewer are kept as stored.
                            if (districtLength > 2) {
                                // The first matching suffix wins. A district or city suffix drops
                                // one character. A county suffix keeps a name of 3 to 5 characters
                                // minus its last one, so a 4-character name becomes 3, while 6 or
                                // more switch to the city name. lbs_xia and lbs_qi suffixes also
                                // switch to the city name, and other endings stay whole.
                                if (district.endsWith(context.getString(R.string.lbs_district))) {
                                    district = district.substring(0, district.length() - 1);
                                } else if (district.endsWith(context.getString(R.string.lbs_city))) {
                                    district = district.substring(0, district.length() - 1);
                                } else if (district.endsWith(context.getString(R.string.lbs_county))) {
                                    // 名称较长时改用城市名称
                                    if (districtLength > 5 || districtLength < 3) {
                                        district = getCityName();
                                    } else {
                                        district = district.substring(0, district.length() - 1);
                                    }
                                } else if (district.endsWith(context
                                        .getString(R.string.lbs_xia))) {
                                    district = getCityName();
                                } else if (district.endsWith(context
                                        .getString(R.string.lbs_qi))) {
                                    district = getCityName();
                                }
                            }
                        }
                    }
                    // getCityName can return an empty string, which then removes the placeholder.
                    result = (null != district ? result.replace("{district}", district) : result);
                }
            }
        }

        return result;
    }

    /**
     * 某字符串是否包含其他字符串
     *
     * @param m 大字符串
     * @param n 被包含的字符串
     */
    private static boolean containsText(final String m, final String n) {
        // An empty needle counts as not contained, unlike String.contains, which returns true for
        // an empty string.
        if (TextUtils.isEmpty(m) || TextUtils.isEmpty(n)) {
            return false;
        }

        final int index = m.indexOf(n);
        return !(index == -1);
    }

    /**
     * 获取某些地区简体名称
     *
     * @param district    地区名称
     * @param isAllLength 是否自动截取两位字符串
     * @return 简体的名称
     */
    private static String getDistrictShortName(final String district, final boolean isAllLength) {
        // A null or empty district name is returned as given.
        if (DISTRICT_MAP == null || TextUtils.isEmpty(district)) {
            return district;
        }
        // The map is filled only while it is empty; with a null context it stays empty and the
        // fill is tried again on the next call.
        if (DISTRICT_MAP.size() == 0) {
            if (DISTRICT_MAP != null) {
                final Context context = AdSdkCore.getInstance().getAppInfo().getContext();
                if (context != null) {
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_neimeng),
                            context.getString(R.string.lbs_district_neimeng_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_ningxia),
                            context.getString(R.string.lbs_district_ningxia_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_guangxi),
                            context.getString(R.string.lbs_district_guangxi_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_xinjiang),
                            context.getString(R.string.lbs_district_xinjiang_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_xizang),
                            context.getString(R.string.lbs_district_xizang_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_kezhou),
                            context.getString(R.string.lbs_district_kezhou_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_bozhou),
                            context.getString(R.string.lbs_district_bozhou_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_bazhou),
                            context.getString(R.string.lbs_district_bazhou_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_banna),
                            context.getString(R.string.lbs_district_banna_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_qiandongnan),
                            context.getString(R.string.lbs_district_qiandongnan_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_qiannan),
                            context.getString(R.string.lbs_district_qiannan_simplified));
                    DISTRICT_MAP.put(context.getString(R.string.lbs_district_qianxinan),
                            context.getString(R.string.lbs_district_qianxinan_simplified));
                }
            }
        }
        // A mapped name returns its short form. Otherwise isAllLength true gives the first two
        // characters and false gives the name unchanged. getCityName passes true, and the province
        // path passes false.
        if (DISTRICT_MAP.containsKey(district)) {
            return DISTRICT_MAP.get(district);
        }
        if (isAllLength) {
            return district.substring(0, 2);
        }
        return district;
    }

    /**
     * 获取城市名称
     *
     * @return 城市名称
     */
    private static String getCityName() {
        // Rules are tried in order and the first match wins. A province, city or meng suffix drops
        // one character. A name starting with the lbs_district_xinjiang_simplified text becomes
        // exactly that text. A region suffix drops two characters. A state suffix goes through
        // getDistrictShortName with two-character truncation.
        String city = StorageProxy.getString("lbs_location_city", "");
        if (!TextUtils.isEmpty(city)) {
            final Context context = AdSdkCore.getInstance().getAppInfo().getContext();
            if (context != null) {
                if (city.endsWith(context.getString(R.string.lbs_province))) {
                    city = city.substring(0, city.length() - 1);
                } else if (city.endsWith(context.getString(R.string.lbs_city))) {
                    city = city.substring(0, city.length() - 1);
                } else if (city.endsWith(context.getString(R.string.lbs_meng))) {
                    city = city.substring(0, city.length() - 1);
                } else if (city.startsWith(context
                        .getString(R.string.lbs_district_xinjiang_simplified))) {
                    city = context.getString(R.string.lbs_district_xinjiang_simplified);
                } else if (city.endsWith(context.getString(R.string.lbs_region))) {
                    city = city.substring(0, city.length() - 2);
                } else if (city.endsWith(context.getString(R.string.lbs_state))) {
                    city = getDistrictShortName(city, true);
                }
            }
        }
        return city;
    }
}
