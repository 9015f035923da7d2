/*
 * Abstract base over ThemeRequest that captures the server base URL once, when the class loads. It
 * also offers a static lookup of the logged-in user's access token, which falls back to an empty
 * string.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;

abstract class AccountBase extends ThemeRequest {

    static final String sourceTag;

    static {
        // Copied once at class initialization, so a later reassignment of ServerConfig.baseUrl
        // does not show here.
        sourceTag = ServerConfig.baseUrl;
    }

    /**
     * 获取token
     */
    static String getAccessToken(final Context context) {
        final UserInfoStore store = UserInfoStore.getInstance(context);
        final boolean loginFlag = store.hasLoggedInUser();
        final UserInfoBean info = UserInfoStore.getInstance(context).getLoggedInUser();
        // Both checks are needed: a stored user whose logged-in flag is false still yields an
        // empty string.
        if (info == null || !loginFlag) {
            return "";
        }
        return info.getAccessToken();
    }
}
