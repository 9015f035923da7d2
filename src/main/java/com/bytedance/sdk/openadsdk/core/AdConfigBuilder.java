/*
 * Collects app and user settings through chained setters, each writing into the shared GlobalInfo
 * singleton and returning this builder. When MultiProcessHelper reports multi-process mode, the
 * setters also mirror their values into the "sp_global_info" shared preferences under per-setting
 * keys, so the value is stored outside this process's memory as well. Setting the app id starts a
 * settings fetch. createAdLoader checks that an app id and a name are already present before it
 * builds an AdLoaderImpl, so those two setters must run first.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdManager;
import com.bytedance.sdk.openadsdk.AdNative;
import com.bytedance.sdk.openadsdk.core.settings.SettingsFetcher;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessHelper;
import com.bytedance.sdk.openadsdk.multipro.prefs.SharedPrefsHelper;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.ParamChecker;

import java.util.Iterator;

/**
 * 广告配置构造实现
 * 采用构建者模式
 *
 */
public final class AdConfigBuilder implements AdManager {

    public AdConfigBuilder() {
    }

    @Override
    public final AdManager setAppId(String appId) {
        return saveAppId(appId);
    }

    /**
     * Validation comes before both stores. The settings fetch runs on every call, including a
     * repeated call with the same id.
     */
    private AdConfigBuilder saveAppId(String appId) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        GlobalInfo.checkAppId(appId);
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "app_id", appId);
        }
        bWith.appId = appId;
        SettingsFetcher.getInstance(ServiceLocator.getSettingsManager()).fetch();
        return this;
    }

    @Override
    public final AdManager setUserName(String name) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        // createAdLoader runs this same check again on the stored name.
        GlobalInfo.checkName(name);
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "name", name);
        }
        bWith.name = name;
        return this;
    }

    @Override
    public final AdManager setPaid(boolean paid) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "is_paid", Boolean.valueOf(paid));
        }
        bWith.paid = paid;
        return this;
    }

    @Override
    public final AdManager setGender(int gender) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "gender", Integer.valueOf(gender));
        }
        bWith.gender = gender;
        return this;
    }

    @Override

    public final AdManager setAge(int age) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        // Zero is accepted and only a negative age fails; the check precedes both the prefs write
        // and the field write.
        ParamChecker.check(age >= 0, "年龄不能为负数");
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "age", Integer.valueOf(age));
        }
        bWith.age = age;
        return this;
    }


    @Override

    public final AdManager setKeywords(String keywords) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        // Null or empty keywords skip the length check and are still stored. A length of exactly
        // 1000 passes and 1001 fails.
        if (!TextUtils.isEmpty(keywords)) {
            ParamChecker.check(keywords.length() <= 1000, "keyword超长, 最长为1000");
        }
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "keywords", keywords);
        }
        bWith.keywords = keywords;
        return this;
    }


    @Override

    public final AdManager setExtraData(String extraData) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        // Same rule as keywords: null or empty passes untouched, otherwise at most 1000
        // characters.
        if (!TextUtils.isEmpty(extraData)) {
            ParamChecker.check(extraData.length() <= 1000, "data超长, 最长为1000");
        }
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "extra_data", extraData);
        }
        bWith.extraData = extraData;
        return this;
    }


    @Override

    public final AdManager setUseTextureView(boolean useTexture) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "is_use_texture",
                    Boolean.valueOf(useTexture));
        }
        bWith.useTextureView = useTexture;
        return this;
    }

    @Override
    public final AdManager setAllowLpWhenScreenLock(boolean allowLp) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "allow_lp_when_screen_lock",
                    Boolean.valueOf(allowLp));
        }
        bWith.allowLpWhenScreenLock = allowLp;
        return this;
    }


    @Override

    public final AdManager setNetworkStates(int... networkStates) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        // The list is replaced, not appended to: clearing first means a call with no arguments
        // leaves it empty.
        bWith.networkStates.clear();
        for (int state : networkStates) {
            bWith.networkStates.add(Integer.valueOf(state));
        }
        // Joins the values with a trailing comma, so states 4 and 5 become "4,5,". With an empty
        // list, nothing is written to prefs.
        if (MultiProcessHelper.isMultiProcess() && !bWith.networkStates.isEmpty()) {
            Iterator<Integer> it = bWith.networkStates.iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                sb.append(it.next());
                sb.append(",");
            }
            SharedPrefsHelper.put("sp_global_info", "network_state",
                    sb.toString());
        }
        return this;
    }

    @Override

    public final AdNative createAdLoader(Context context) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        // Both checks read what setAppId and setUserName stored, so the loader can only be made
        // after those calls. The given context goes straight to AdLoaderImpl.
        GlobalInfo.checkAppId(bWith.appId);
        GlobalInfo.checkName(bWith.name);
        return new AdLoaderImpl(context);
    }

    @Override
    public final AdManager setAllowShowNotify(boolean allowShowNotify) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info",
                    "allow_show_notify", Boolean.valueOf(allowShowNotify));
        }
        bWith.allowShowNotify = allowShowNotify;
        return this;
    }


    @Override

    public final AdManager setTitleBarTheme(int mTitleBarTheme) {
        GlobalInfo bWith = GlobalInfo.getInstance();
        if (MultiProcessHelper.isMultiProcess()) {
            SharedPrefsHelper.put("sp_global_info", "title_bar_theme", Integer.valueOf(mTitleBarTheme));
        }
        bWith.titleBarTheme = mTitleBarTheme;
        return this;
    }

    @Override
    public final AdManager enableDebugMode() {
        // Only switches logging on; no GlobalInfo field or preference is touched.
        Logger.openDebugMode();
        return this;
    }

}
