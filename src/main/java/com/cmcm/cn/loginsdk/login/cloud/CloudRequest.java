/*
 * Posts form-encoded requests to the SSO service over HttpURLConnection on the calling thread and
 * passes each outcome to a single ResponseListener. send rewrites the URL through ServerHosts and
 * signs the headers with SdkUtil's last hash. It retries a reply that has no valid status, then
 * calls onResponse with the request's type code, or with 1099 when the device is offline or an
 * exception occurs, and reports timing through LoginReport. sendGet issues a signed GET whose
 * status is passed on as type 1100 with an empty body.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import app.sdk.ServerHosts;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.LoginReport;
import com.cmcm.cn.loginsdk.util.SdkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *     http请求入口类，发送各种请求 
 *     在CloudLoginManager中被调用
 */
public final class CloudRequest implements RequestSender {

    /**
     * 登录
     */
    public static final int TYPE_LOGIN = 0;

    /**
     * access token获取
     */
    public static final int TYPE_ACCESSTOKEN = 1;

    /**
     * 发送验证码
     */
    public static final int TYPE_SEND_VERIFY = 3;

    /**
     * 绑定第三方账户
     */
    public static final int TYPE_BIND = 2;

    /**
     * 设备注册/登录
     */
    public static final int TYPE_DEVICE_LOGIN = 5;

    /**
     * Stays null when the constructor gets null, and every onResponse call below is then skipped.
     */
    private ResponseListener mListener;

    public interface ResponseListener {
      void onResponse(int type, int statuscode, String response, String loginType);
    }

    public CloudRequest(ResponseListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public final void send(final Context context, final int type, final String url, String params, final String appId, final String loginType) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        long stime = System.currentTimeMillis();
        //网络判断
        if (!SdkUtil.isNetworkConnected(context)) {
            if (mListener != null) {
                mListener.onResponse(1099, -100, "", loginType);
            }

            return;
        }
        // For TYPE_BIND a logged-in user must exist, because its token is read without a null
        // check; CloudLoginManager checks this before it sends a bind.
        if (type == TYPE_BIND) {
            params += "&" + String.format("sso_token=%s",
                    UserInfoStore.getInstance(context).getLoggedInUser().getToken());
        }
        byte[] paramsBuffer = params.getBytes();
        HttpURLConnection connection = null;
        int statusCode = 0;
        try {
            URL siteUrl = new URL(ServerHosts.rewrite(url));
            byte[] buffer = null;
            // At most two attempts. Any real status ends the loop after the first one; only -1,
            // which means the reply was not valid HTTP, disconnects, waits 2 s and tries again.
            // After two -1 results, -1 is passed on with the last buffer.
            for (int i = 0; i < 2; i++) {
                connection = (HttpURLConnection) siteUrl.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setRequestProperty("Content-Length", String.valueOf(paramsBuffer.length));
                connection.setRequestProperty("appid", appId);
                connection.setRequestProperty("sid", SdkUtil.getLastHash());
                connection.setRequestProperty("sig",SdkUtil.signUrlSafe(SdkUtil.getLastHash(),"YOUR_SIGN_KEY"));
                OutputStream out = connection.getOutputStream();
                out.write(paramsBuffer);
                out.flush();
                out.close();
                //读数据
                InputStream inputStream = connection.getInputStream();
                buffer = SdkUtil.readAllBytes(inputStream);
                statusCode = connection.getResponseCode();
                if(statusCode != -1){
                    break;
                }

                connection.disconnect();
                SystemClock.sleep(2000);
            }

            // The listener runs before the report, and the report always carries code 0 on this
            // path, whatever the HTTP status was.
            if (mListener != null) {
                mListener.onResponse(type, statusCode, SdkUtil.toUtf8String(buffer), loginType);
            }
            int delta = (int) ((System.currentTimeMillis() - stime) / 1000);
            //统计请求结果
          LoginReport.reportErrorCode(context, LoginReport.REPORT_NET_ERROR_SCENCE, 0, delta);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onResponse(1099, statusCode, "", loginType);
            }
            int delta = (int) ((System.currentTimeMillis() - stime) / 1000);
          LoginReport.reportErrorCode(context, LoginReport.REPORT_NET_ERROR_SCENCE, LoginReport.REPORT_DEFALUT_ERROR, delta);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public final void sendGet(String appId, String url, final UserInfoBean user) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        HttpURLConnection connection = null;
        try {
          URL siteUrl = new URL(ServerHosts.rewrite(url));
          connection = (HttpURLConnection) siteUrl.openConnection();
          connection.setRequestMethod("GET");
          connection.setRequestProperty("appid", appId);
          connection.setRequestProperty("sid", user.getHeadSid());
          connection.setRequestProperty("sig", SdkUtil.signUrlSafe(user.getHeadSid(), "YOUR_SIGN_KEY"));
          int statusCode = connection.getResponseCode();

          if (mListener != null) {
            mListener.onResponse(1100, statusCode, "", "");
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
    }
}
