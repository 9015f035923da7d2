package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;

/**
 * 发送http请求的接口
 */
public interface RequestSender {

  /**
   * 发送POST请求
   */
  void send(Context context, int status, String url, String params, String
    appId, String loginType);

  /**
   * 发送GET请求
   */
  void sendGet(String appId, String url, UserInfoBean user);
}
