/*
 * Lazily loads all users from UserInfoStore into a process-wide static list, reloading whenever
 * that list is null or empty.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

import java.util.List;

public final class UserInfoCache {


    public static List<UserInfoBean> getUserInfoList(Context context){
        if (context == null) {
            return null;
        }
        if (userInfoList == null || userInfoList.isEmpty()) {
            userInfoList = UserInfoStore.getInstance(context).getAllUsers();
        }
        return userInfoList;
    }


    public static List<UserInfoBean> userInfoList;
}
