/*
 * Builds a login log record from device details, the login Bundle and the auth result, and uploads
 * it; a timer task reports a timeout through the same path. startLogin gathers the device id,
 * network type, model and OS version, takes the login method and appid from the Bundle, serializes
 * the record with toJson, logs it and hands it to RequestUploader. TimeoutTask changes its owner's
 * tick count, timing flag and task reference, and reads the silent flag.
 */
package com.cmic.sso.sdk.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.cmic.sso.sdk.log.RequestLog;
import com.cmic.sso.sdk.log.RequestUploader;
import com.cmic.sso.sdk.utils.DeviceInfoHelper;
import com.cmic.sso.sdk.utils.LogUtils;
import com.cmic.sso.sdk.utils.SystemUtils;
import com.cmic.sso.sdk.utils.TimeUtils;

import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录辅助类
 */
public class LoginHelper {

    /**
     * When non-null at startLogin, triggers a ParamsBuilder.build call if appId and info are set,
     * then is cleared, so it affects one call until reassigned.
     */
    public LoginListener listener;

    private Context context;
    private boolean timing = false;
    /**
     * Number of TimeoutTask runs so far; set back to 0 when the timeout fires.
     */
    private int elapsedTicks = 0;
    private TimeoutTask timeoutTask = null;
    private static volatile LoginHelper instance;
    /**
     * When true, a timeout is still logged locally but no login log is uploaded.
     */
    private boolean silent = false;
    private AuthnHelper config;

    private LoginHelper(Context context) {
        // The application context is kept so the long-lived singleton does not hold a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        config = AuthnHelper.getInstance(this.context);
    }

    /**
     * 单例模式获取实例
     */
    public static LoginHelper getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is used,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 组装并上报登录日志
     */
    public final void startLogin(final String appId, final String appKey, final Bundle info, JSONObject authResult) {
        if (listener != null) {
            if (appId != null && info != null) {
                ParamsBuilder.build(appId, appKey, info, authResult);
            }
            listener = null;
        }
        JSONObject request = new JSONObject();
        RequestLog requestLog = new RequestLog();
        requestLog.deviceId = DeviceInfoHelper.getInstance(context).getDeviceId();
        requestLog.networkType = "" + SystemUtils.getNetworkType(context);
        try {
            request.put("reqDevice", Build.MODEL);
            request.put("reqSystem", SystemUtils.getOsVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null info, as on the timeout path, leaves type and appId blank and logs authResult
        // unchanged.
        if (info != null) {
            requestLog.requestType = info.getString("loginMethod", "");
            requestLog.appId = info.getString("appid", "");
            requestLog.response = ParamsBuilder.build(appId, appKey, info, authResult);
        } else {
            requestLog.requestType = "";
            requestLog.appId = "";
            requestLog.response = authResult;
        }
        requestLog.request = request;
        requestLog.requestTime = TimeUtils.now();
        requestLog.sdkVersion = "quick_login_android_5.3.1.180116";
        // A random UUID with hyphens removed, giving 32 hex characters.
        requestLog.traceId = UUID.randomUUID().toString().replace("-", "");
        // Taken right after requestTime, so both times are nearly equal.
        requestLog.responseTime = TimeUtils.now();
        LogUtils.log("AuthnHelper", "登录日志" + requestLog.toJson());
        new RequestUploader().upload(context, requestLog.toJson());
    }


    /**
     * 超时定时器任务
     */
    private final class TimeoutTask extends TimerTask {
        LoginHelper owner;

        @Override
        public final void run() {
            owner.elapsedTicks++;
            // Each tick counts as 1000, so 8000 is reached on the eighth run.
            if (owner.elapsedTicks * 1000 == 8000) {
                // Cancels the task and resets the counters so timing can start again from zero.
                owner.timeoutTask.cancel();
                owner.elapsedTicks = 0;
                owner.timing = false;
                LogUtils.log("AuthnHelper", "登录超时了");
                JSONObject response = new JSONObject();
                try {
                    response.put("resultCode", "102507");
                    response.put("resultString", "请求超时");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!owner.silent) {
                    owner.startLogin(null, null, null, response);
                }

            }

        }
    }
}
