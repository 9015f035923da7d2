/*
 * Receives either an error code with a message or the resulting user info.
 */
package com.cmcm.cn.loginsdk.callback;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

public interface LoginStateCallback{
    void onError(int errcode, String errmsg);

    void onSuccess(UserInfoBean info);
}
