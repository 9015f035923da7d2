/*
 * Drives SSO login requests and turns their replies into callbacks. loginByType picks an endpoint
 * and a form body for each login type and hands them to a RequestSender, which is a CloudRequest
 * built around this object. That sender calls back into onResponse with the same type code.
 * onResponse then parses the JSON reply and checks its ret value through LoginErrorHandler. For a
 * full login it builds a UserInfoBean, may store it, reports it and notifies the caller. Only one
 * login callback and one access-token callback are held at a time, so each new request replaces
 * the listener of the one before.
 */
package com.cmcm.cn.loginsdk.login.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;


import app.sdk.GameSdk;

import com.alterel.PrefsManager;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.LoginReport;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;
import com.cmcm.cn.loginsdk.util.SdkUtil;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudLoginManager implements CloudRequest.ResponseListener {
    /**
     * Stays null when the constructor gets a null context, and mRequester then stays null too;
     * every send below is guarded by a null check on mRequester, so such an instance never sends
     * anything.
     */
    public   Context mContext;
    RequestSender mRequester;
    /**
     * Held weakly, so this manager does not keep the caller's callback alive; if it has been
     * collected, replies are still parsed and stored but nobody is notified.
     */
    private WeakReference<LoginStateCallback> mLoginCallbackWK;
    /**
     * Held strongly and replaced on every fetchAccessToken call, so a reply is delivered to
     * whichever callback was set last.
     */
    private AccessTokenObtentionCallback mAccessTokenObtentionCallback;

    public CloudLoginManager(Context context) {
        if (context == null) {
            return;
        }

        mContext = context;
        mRequester = new CloudRequest(this);
    }

    /**
     * Passes flag 1, so a type 10 login goes to the /6 third_login endpoint; only loginByType
     * callers can pass 1001.
     */
    public final void login(int type, String  plat, String token, LoginStateCallback callback) {
        loginByType(1, type,   plat, token, callback);
    }

    /**
     * An empty token returns at once without calling the callback. Otherwise the body
     * "token=<token>" is posted with a null loginType, and the reply comes back through onResponse
     * as TYPE_ACCESSTOKEN.
     */
    public final void fetchAccessToken(String token, AccessTokenObtentionCallback callback) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        mAccessTokenObtentionCallback = callback;
        String url;
            url = "https://sso.example/6/cgi/access_token";

        if (mRequester != null) {
          mRequester.send(
            mContext,
            CloudRequest.TYPE_ACCESSTOKEN,
            url,
            String.format( "token=%s",
              token),
            LoginSDK.getAppId(), null);
        }
    }

    /**
     * The weak callback is replaced before the switch, even for an unknown type that falls to
     * default and sends nothing, so a stale request's reply goes to this newer callback.
     */
    public final void loginByType(int flag, int type, String plat, String token, LoginStateCallback
            callback) {
        mLoginCallbackWK = new WeakReference<>(callback);
        //  依据登录方式进行区分
        switch (type) {
            //三方登录相关
            case 10:

                // flag 1001 switches the URL to the /4 path.
                sendThirdLogin(token, plat,flag);
                break;

            case 11:
                //未登录时走三方登录，已登录时绑定三方账户
                if (mContext == null || UserInfoStore.getInstance(mContext).getLoggedInUser() == null) {
                    sendThirdLogin(token, plat, 1);
                    break;
                }
                if (mRequester != null) {
                    String url  = "https://sso.example/6/cgi/third_bind";
                    mRequester.send(mContext, CloudRequest.TYPE_BIND, url, String.format("token=%s",
                            token) + String.format("&plat=%s", plat) + "&extra=getuser",
                            LoginSDK.getAppId(), plat);
                }
                break;

            //手机号登录相关（获取验证码和登录）
            case 12:
                // This is the only case sent from the executor; the others run the blocking send
                // on the caller's thread. Here token is the complete form body and is posted
                // unchanged.
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mRequester != null) {
                            mRequester.send(mContext, CloudRequest.TYPE_SEND_VERIFY, "https://sso.example/6/cgi/send_code", token, LoginSDK.getAppId(), plat);
                        }
                    }
                });
                break;

            case 13:
                if (mRequester != null) {
                    String url  = "https://sso.example/6/cgi/code_login";
                    // token is already a form body; appending "&extra=getuser" asks for the user
                    // block that onResponse reads from data.extra.
                    mRequester.send(mContext, CloudRequest.TYPE_LOGIN, url, token + "&extra" +
                            "=getuser", LoginSDK.getAppId(), plat);
                }
                break;

            case 14:
                if (mRequester != null) {

                    // plat must be non-null here. "96" posts to device_register and "95" to
                    // device_login; any other value sends nothing and leaves the callback waiting.
                    if(plat.equals("96")) {
                        String url  = "https://sso.example/6/cgi/device_register";
                        mRequester.send(mContext, CloudRequest.TYPE_DEVICE_LOGIN, url, token + "&extra" +
                                "=getuser", LoginSDK.getAppId(), plat);
                    }else if(plat.equals("95")){
                        String url  = "https://sso.example/6/cgi/device_login";
                        mRequester.send(mContext, CloudRequest.TYPE_DEVICE_LOGIN, url, token + "&extra" +
                                "=getuser", LoginSDK.getAppId(), plat);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a body such as "token=abc&plat=7&extra=getuser" for token "abc" and plat "7". plat is
     * also passed as loginType, so onResponse receives it back for the signature and the stored
     * login type.
     */
    private void sendThirdLogin(String token, String plat, int flag) {
        String url = "https://sso.example/6/cgi/third_login";
        if(flag == 1001){
            url = "https://sso.example/4/cgi/third_login";
        }
        if (mRequester != null) {
            mRequester.send(mContext, CloudRequest.TYPE_LOGIN, url, String.format("token=%s",
                    token) + String.format("&plat=%s", plat) + "&extra=getuser",
                    LoginSDK.getAppId(), plat);
        }
    }

    @Override
    public final void onResponse(int type, int statuscode, String response, String loginType) {
        switch (type) {
            case CloudRequest.TYPE_LOGIN:
                if (mLoginCallbackWK == null) {
                    return;
                }
                LoginStateCallback callback = mLoginCallbackWK.get();
                Context context = mContext;
                // An empty body or a missing context returns silently, and the callback is never
                // told.
                if (TextUtils.isEmpty(response) || context == null) {
                    return;
                }
                if (statuscode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        //错误码处理
                        boolean handled = LoginErrorHandler.handleErrorCode(context, callback,
                                jobj.getInt("ret"));
                        if (handled) {
                            return;
                        }
                        // getJSONObject and getString throw JSONException when a key is missing,
                        // so every field read below is required and a missing one ends in the
                        // catch branch; only bind_list is optional.
                        JSONObject data = jobj.getJSONObject("data");
                        String type_login = data.getString("login_type");
                        JSONObject extra = data.getJSONObject("extra");
                        JSONObject user_info = extra.getJSONObject("user_info");
                        ArrayList<Integer> bindList = new ArrayList<>();
                        if (extra.has("bind_list")) {
                            JSONArray list = extra.getJSONArray("bind_list");
                            for (int i = 0; i < list.length(); i++) {
                                bindList.add(list.getInt(i));
                            }
                        }
                        if (type == CloudRequest.TYPE_LOGIN) {
                            // delta below covers only this local parsing and saving, in whole
                            // seconds; 350 ms, for example, gives 0.
                            long stime = System.currentTimeMillis();
                            String token = data.getString("sso_token");
                            String userid = data.getString("sid");
                            String access_token = user_info.getString("access_token");
                            String open_id = user_info.getString("open_id");
                            String name = user_info.getString("nickname");
                            String icon_url = user_info.getString("avatar");
                            String gender = user_info.getString("gender");
                            String location = user_info.getString("location");
                            String phone = user_info.getString("mobile");
                            UserInfoBean userInfo = new UserInfoBean();
                            userInfo.setAccountId(open_id);
                            userInfo.setToken(token);
                            userInfo.setAccessToken(access_token);
                            userInfo.setNickName(name);
                            userInfo.setHeadIconUrl(icon_url);
                            userInfo.setGender(gender);
                            userInfo.setLocation(location);
                            userInfo.setHeadSid(userid);
                            userInfo.setHeadSig(SdkUtil.signUrlSafeQuiet(userid,
                                    loginType));
                            userInfo.setPhoneNum(phone);
                            Log.d("icon_url", "data handler url : " + userInfo
                                    .getHeadIconUrl());
                            // A null or non-numeric loginType throws here; it is caught, so the
                            // login type stays unset and the login still succeeds.
                            try {
                                userInfo.setLoginType(Integer.parseInt(loginType));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            userInfo.setLoginTime(System.currentTimeMillis());
                            userInfo.setUserPackName(context.getPackageName());
                            userInfo.setBind_list(bindList);
                            // get the bind information than save it;
                            if (extra.has("bind_list")) {
                                boolean hasBind = userInfo.isBound();
                                String openid =userInfo.getAccountId();
                                LoginSDK.saveBindStatusToSP(openid,hasBind);
                            }
                            // Every login type other than "13" is saved; a code login ("13") is
                            // saved only when the account is bound.
                            if (!"13".equals(type_login) || ("13".equals(type_login) &&
                                    userInfo.isBound())) {
                                //保存用户信息
                                /* 验证码登录时，若返回的手机号与本地保存的手机号均不为空且不一致，
                                 * 则不保存用户信息和手机号。
                                */
                                PrefsManager.getInstance();
                                String savedPhone = PrefsManager.getInstance()
                                        .getPhoneNumber();
                                // For a code login that returns phone "222" while "111" is saved,
                                // needToCovert is true and neither the user nor the phone is
                                // saved. An empty phone on either side lets the save go ahead.
                                boolean needToCovert = "13".equals(type_login)
                                        && !TextUtils.isEmpty(phone)
                                        && !TextUtils.isEmpty(savedPhone)
                                        && !phone.equals(savedPhone);
                                if (!needToCovert) {
                                    UserInfoStore.getInstance(context).saveUser(userInfo);
                                    PrefsManager.getInstance();
                                    // The phone from the reply overwrites the saved one, even when
                                    // it is empty.
                                    PrefsManager.getInstance().putPhoneNumber(phone);
                                    // A saved code login is the phone login that
                                    // isPhoneLoginSP reads.
                                    if ("13".equals(type_login)) {
                                        GameSdk.getInstance().requestManager.setLoggedIn(true);
                                    }

                                }
                            }
                            int delta = (int) ((System.currentTimeMillis() - stime) / 1000);
                            //统计登录成功状态
                            LoginReport.reportErrorCode(context, 2, 0, delta);
                            LoginReport.reportLanding(context, userInfo);
                            // onSuccess fires even when the user was not saved above, so the
                            // caller cannot tell the two cases apart.
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            // The error code passed here is the exception's hash code, which
                            // carries no server meaning.
                            callback.onError(e.hashCode(), e.toString());
                        }
                        e.printStackTrace();
                        LoginReport.reportLanding(context, "0", 0, 0, false);
                        LoginReport.reportErrorCode(context, LoginReport.REPORT_PARSE_ERROR_SCENCE, LoginReport.REPORT_DEFALUT_ERROR, LoginReport.REPORT_DEFALUT_WAITTIME);
                    }
                } else {
                    // A non-200 status is reported and passed on with the message "Internet" plus
                    // the code, so 302 gives "Internet302".
                    LoginReport.reportErrorCode(context, LoginReport.REPORT_NET_ERROR_SCENCE, statuscode, LoginReport.REPORT_DEFALUT_WAITTIME);
                    if (callback != null) {
                        callback.onError(statuscode, "Internet" + statuscode);
                    }
                }

                break;
            case CloudRequest.TYPE_ACCESSTOKEN:
                if (mAccessTokenObtentionCallback == null) {
                    return;
                }

                AccessTokenObtentionCallback callback2 = mAccessTokenObtentionCallback;
                // An empty body returns without calling callback2, so the caller gets no result at
                // all, not even "".
                if (TextUtils.isEmpty(response) || callback2 == null) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject data = obj.getJSONObject("data");
                    if (type == 1) {
                        // A non-200 status gives an empty string instead of an error, and so does
                        // a parse failure below; "" is the only failure signal this callback gets.
                        if (statuscode == HttpURLConnection.HTTP_OK) {
                            callback2.onObtention(data.getString("access_token"));
                        } else {
                            callback2.onObtention("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback2.onObtention("");
                }

                break;
            //请求失败
            case 1099:
                // CloudRequest sends 1099 with status -100 when offline, or with the last status
                // (often 0) when the request threw. An access-token request that fails this way
                // also lands here, so the login callback is told and the access-token callback is
                // not.
                if (mLoginCallbackWK == null) {
                    return;
                }

                LoginStateCallback state = mLoginCallbackWK.get();
                if (state != null) {
                    state.onError(statuscode, response);
                }
                break;
            // Device register or login only reads sso_token into a fresh UserInfoBean; nothing is
            // stored or reported, unlike TYPE_LOGIN.
            case CloudRequest.TYPE_DEVICE_LOGIN:
                if (mLoginCallbackWK == null) {
                    return;
                }
                LoginStateCallback callback3 = mLoginCallbackWK.get();
                Context context1 = mContext;
                if (TextUtils.isEmpty(response) || context1 == null) {
                    return;
                }

                if (statuscode == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jobj = new JSONObject(response);

                        //错误码处理
                        boolean handled = LoginErrorHandler.handleErrorCode(context1,
                                callback3, jobj.getInt("ret"));
                        if (handled) {
                            return;
                        }

                        JSONObject data = jobj.getJSONObject("data");
                        if (type == CloudRequest.TYPE_DEVICE_LOGIN) {
                            String token = data.getString("sso_token");

                            UserInfoBean userInfo = new UserInfoBean();
                            userInfo.setToken(token);

                            if (callback3 != null) {
                                callback3.onSuccess(userInfo);
                            }
                        }
                    } catch (JSONException e) {
                        if (callback3 != null) {
                            callback3.onError(e.hashCode(), e.toString());
                        }
                        e.printStackTrace();
                    }

                } else {
                    if (callback3 != null) {
                        callback3.onError(statuscode, "Internet" + statuscode);
                    }
                }

                break;
            default:
                break;
        }
    }
}
