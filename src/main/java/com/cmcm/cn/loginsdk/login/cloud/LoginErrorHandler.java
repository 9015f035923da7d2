/*
 * Treats any server ret value other than 1 as a login failure. It notifies the callback, reports
 * the code through LoginReport and returns true, so the caller stops parsing the reply.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;

import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.report.LoginReport;

/**
 * 错误码判断并交付结果
 */
public final class LoginErrorHandler {

  /**
   * 根据错误返回值进行处理
   *
   * @return true 已处理错误码; false 错误码不存在或返回值检测为OK
   */
  static boolean handleErrorCode(Context context, LoginStateCallback callback, int status) {
    // With no context nothing is reported and false is returned, so the caller carries on parsing
    // even when the code is an error.
    if (context == null) {
      return false;
    }

    if (status != 1) {
      if (callback != null) {
        callback.onError(status, "Error code:" + status);
      }

      //统计登录错误信息
      LoginReport.reportErrorCode(context, LoginReport.REPORT_MYNET_ERROR_SCENCE, status, LoginReport.REPORT_DEFALUT_WAITTIME);

      return true;
    }

    return false;
  }
}
