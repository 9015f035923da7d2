/*
 * Acts as the static entry point for login. init stores the context, app id, salt and Xiaomi app
 * id, builds one shared CloudLoginManager, and schedules a daily repeating report broadcast. Login
 * methods then either create a fresh handler object per call or route through the shared
 * CloudLoginManager with a numeric type code. Each cloud path checks for that manager and is
 * skipped until init has created it. Session state is read from and cleared in UserInfoStore, and
 * the local-login and logout work runs on the ExecutorHolder executor rather than the calling
 * thread.
 */
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.PrefsManager;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.login.DeviceLoginHandler;
import com.cmcm.cn.loginsdk.login.NormalLoginHandler;
import com.cmcm.cn.loginsdk.login.OtherLoginHandler;
import com.cmcm.cn.loginsdk.login.PhoneLoginHandler;
import com.cmcm.cn.loginsdk.login.XiaomiLoginHandler;
import com.cmcm.cn.loginsdk.login.cloud.CloudLoginManager;
import com.cmcm.cn.loginsdk.login.cloud.CloudRequest;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoDbHelper;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.LoginReport;
import com.cmcm.cn.loginsdk.report.ReportAcitivtyBroadCast;
import com.cmcm.cn.loginsdk.report.support.SupportWrapper;
import com.cmcm.cn.loginsdk.util.DisplayUtil;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;
import com.cmcm.cn.loginsdk.util.SdkUtil;

public class LoginSDK {

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String APP_SALT = "YOUR_APP_SALT";
    /**
     * These fields are static, so every caller shares them and sees whatever the last init call
     * set. Before init runs, the id, salt and phone are empty strings, the manager is null and the
     * Xiaomi id is 0.
     */
    private static Context mContext;
    private static CloudLoginManager mCloudDataRequest;
    private static String mAppId = "";
    private static String mAppSalt = "";
    public static long mXiaomiAppid;

    /**
     * Holds the last number given to sendVerifyCode, or the number given to doPhoneLogin with "86"
     * prefixed. getPhone reads it back.
     */
    private static String mPhone = "";

    public static String getAppId() {
        return mAppId;
    }

    public static String getAppSalt() {
        return mAppSalt;
    }

    public static String getPhone() {
        return mPhone;
    }

    private LoginSDK() {

    }

    //静态内部类实现单例模式
    private static final class LoginSDKHolder {
        /**
         * The JVM initialises this holder class only on the first getInstance call, so the
         * instance is created lazily and exactly once.
         */
        private static LoginSDK INSTANCE = new LoginSDK();
    }

    public static LoginSDK getInstance() {
        return LoginSDKHolder.INSTANCE;
    }

    /**
     * This becomes non-null once the report alarm is scheduled. init treats it as a flag so
     * repeated init calls on the singleton skip rescheduling.
     */
    private AlarmManager alarmManager;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms between report broadcasts.
     */
    final long intervalMillis = 1000 * 60 * 60 * 24;  //1 天
    /**
     * init must run before any cloud login method. A second call replaces the context, id, salt
     * and Xiaomi id, but it keeps the first CloudLoginManager, which was built with the first
     * context.
     */
    public void init(Context context, String appId, long xiaomiAppid, String appSalt) {
        if (context == null) {
            throw new NullPointerException("Context is Null");
        }
        mContext = context;
        if (alarmManager == null) {
            initReportAcitivty(context);
        }
        UserInfoDbHelper.getInstance(context);
        SupportWrapper.init(mContext);
        if (mCloudDataRequest == null) {
            mCloudDataRequest = new CloudLoginManager(mContext);
        }
        mAppId = appId;
        mAppSalt = appSalt;
        mXiaomiAppid = xiaomiAppid;
        // Both hash calls use the salt assigned just above, so they must stay after the
        // assignments.
        SdkUtil.createHash(mContext, mAppSalt);
        SdkUtil.createHash(SdkUtil.getLastHash(),mAppSalt);
        // Display setup failures are swallowed so the rest of init still counts as done.
        try {
            DisplayUtil.init(mContext.getResources());
        } catch (Throwable t) {
            //do nothing
        }
    }


    /**
     * Schedules ReportAcitivtyBroadCast to fire now and then every intervalMillis. With
     * AlarmManager.RTC the alarm does not wake a sleeping device, so delivery waits until it is
     * awake.
     */
    private void initReportAcitivty(Context context) {
        if (context == null) {
            return;
        }

        Intent it = new Intent();
        it.setClass(context, ReportAcitivtyBroadCast.class);
        it.putExtra("extra_from", 1);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT matches any earlier identical PendingIntent.
        // Scheduling again therefore replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, it, PendingIntent.FLAG_UPDATE_CURRENT);
        //设定从当前时间重复执行上报任务
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), intervalMillis, pendingIntent);
    }

    @Deprecated
    public void loginWx(Context context, String authCode, String plat, LoginStateCallback callback) {
        // Flag 1 is the same default that loginNormalFromCloud uses.
        int flag = 1;
        loginWx(flag, context, authCode, plat, callback);
    }

    public void loginWx(int flag, Context context, String authCode, String plat, LoginStateCallback callback) {
        // A new NormalLoginHandler is created on each call, so no handler state carries over
        // between attempts.
        new NormalLoginHandler().loginWithType(flag, context, authCode, plat, callback);
    }

    @Deprecated
    public void loginXiaoMi(Activity activity, String appPlatform, LoginStateCallback callback) {
        // Uses the Xiaomi app id stored by init, which is 0 if init has not run.
        new XiaomiLoginHandler().login(activity, mXiaomiAppid, appPlatform, callback);
    }

    @Deprecated
    public void loginTTg(Context context, String googleAccessToken, String accountEmail, LoginStateCallback
            callback) {
        // The handler takes the email before the token, the reverse of this method's parameter
        // order.
        new OtherLoginHandler().login(context, accountEmail, googleAccessToken, callback);
    }

    public void loginNormalFromCloud(String plat, String token, LoginStateCallback callback) {
        int flag = 1;
        loginNormalFromCloud(flag,plat,token, callback);
    }

    /**
     * Type code 10 is sent with the flag. The other cloud logins call login without a flag, using
     * codes 11, 13 and 14, and sendVerifyCode uses 12. Without init nothing is sent and the
     * callback is never called.
     */
    public void loginNormalFromCloud(int flag,String plat, String token, LoginStateCallback callback) {
        if (mCloudDataRequest != null) {
            mCloudDataRequest.loginByType(flag, 10, plat, token, callback);
        }
    }

    public void loginOtherFromCloud(String plat, String token, LoginStateCallback callback) {
        if (mCloudDataRequest != null) {
            mCloudDataRequest.login(11, plat, token, callback);
        }
    }

    public void loginPhoneFromCloud(String plat, String token, LoginStateCallback callback) {
        if (mCloudDataRequest != null) {
            mCloudDataRequest.login(13, plat, token, callback);
        }
    }


    public void loginDeviceFromCloud(String plat, String token, LoginStateCallback callback) {
        if (mCloudDataRequest != null) {
            mCloudDataRequest.login(14, plat, token, callback);
        }
    }


    public void loginDeviceAccessTokenFromCloud(Context context,String ssoToken,AccessTokenObtentionCallback callback) {
        // With no manager, or a null or empty ssoToken, nothing is requested and the callback is
        // never called.
        if (mCloudDataRequest != null && !TextUtils.isEmpty(ssoToken)) {
            mCloudDataRequest.fetchAccessToken(ssoToken,callback);
        }
    }

    public void sendVerifyCode(String phone, String plat, LoginStateCallback callback) {
        // Returns early only when the number fails isValidPhone and also does not start with "86".
        // A number passing either check goes on.
        if (!SdkUtil.isValidPhone(phone) && phone.indexOf("86") != 0) {
            return;
        }
        // The number is stored before the manager check, so getPhone returns it even when no
        // request is sent.
        mPhone = phone;
        if (mCloudDataRequest != null) {
            // The token carries the query "type=1&name=<phone>".
            mCloudDataRequest.login(12, plat, String.format("type" +
                    "=1&name=%s", phone), callback);
        }
    }

    public void doPhoneLogin(Activity activity, String phone, String code, String appPlatform, LoginStateCallback
            callback) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Prefixing turns "12345" into "8612345" for getPhone. The handler receives no phone
        // argument, and an empty phone returns without any callback.
        mPhone = "86" + phone;
        new PhoneLoginHandler().login(activity, code, appPlatform, callback);
    }

    /**
     * 功能描述 外层直接通过本地登录
     *
     * @param callback 登录的回调
     */
    public void externalLoginFromLocal(final LoginStateCallback callback,final Context context ) {
        // Reads the logged-in user on the executor and reports exactly one outcome: success with
        // the stored user, or error code 1.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserInfoBean userInfoBean =  UserInfoStore.getInstance(context).getLoggedInUser();
                if(userInfoBean != null){
                    // The session's age is now minus the saved login time, and reaching the window
                    // counts as expired. With a 1000 ms window, a login made exactly 1000 ms ago
                    // already fails.
                    if(System.currentTimeMillis()-userInfoBean.getLoginTime()>=UserInfoStore.loginValidityMillis){
                        UserInfoStore store = UserInfoStore.getInstance(mContext);
                        if (userInfoBean != null) {
                            // 删除已过期的登录记录
                            store.database.delete("userinfo", "login = ?", new String[]{"1"});
                        }
                        // Expiry and a missing user share error code 1. Only the message tells
                        // them apart.
                        callback.onError(1,"Invail time");
                        return;
                    }
                    callback.onSuccess(userInfoBean);
                }else{
                    callback.onError(1,"No user");
                }
            }
        });


    }

    private UserInfoBean getUserInfoBean() {
        return UserInfoStore.getInstance(mContext).getLoggedInUser();
    }

    public boolean isTologin() {

        // Runs synchronously on the calling thread, unlike externalLoginFromLocal.
        return UserInfoStore.getInstance(mContext).hasLoggedInUser();
    }


    /**
     * Does nothing, and never calls the listener, when no stored user has a token.
     */
    public void logout(final CloudRequest.ResponseListener listener) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfoBean userInfo = getUserInfoBean();
                    // 获取用户的userInfo的时候通过异步实现
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                        if (mCloudDataRequest != null) {
                            CloudLoginManager manager = mCloudDataRequest;
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                                // Local login state is cleared before the server request is sent,
                                // so the device already reads as logged out if that request fails.
                                UserInfoStore.getInstance(manager.mContext).clearLoginState();
                                String url = "https://account.example/6/cgi/logout"
                                        + String.format("?sso_token=%s", userInfo.getToken());
                                new CloudRequest(listener).sendGet(LoginSDK.getAppId(), url, userInfo);
                            }
                        }
                        // The logout record and report run whenever a token exists, even when no
                        // manager exists and no request was sent.
                        AppSaveAccountInfoUtils.insertLogOut(mContext);
                        LoginReport.reportLogout(mContext, userInfo.getAccountId());
                    }
                } catch (Throwable e) {
                    // Any failure, including one from the store or the report, is only printed.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Tries registration first with type "96" and the hash key. On error it falls back to
     * doDeviceLogin. On success the SSO token is saved and then exchanged for an access token, but
     * only when a callback was given.
     */
    public void doDeviceRegister(final Context context, final AccessTokenObtentionCallback callback,final AlertDialog dialog) {
        new DeviceLoginHandler().login(context, SdkUtil.getHashKey(context), "96", new LoginStateCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                Log.e("CardPointTask","Register token received");
                String ssoToken = userInfo.getToken();
                // An empty token ends the flow silently: there is no callback and no fallback, and
                // the dialog is left as it is.
                if(TextUtils.isEmpty(ssoToken)){
                    return;
                }
                AppSaveAccountInfoUtils.saveDeviceLoginSSOToken(context,ssoToken);
                if(callback != null) {
                    loginDeviceAccessTokenFromCloud(context, ssoToken, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.e("CardPointTask","Register errorMsg = " + msg);
                // If this fallback also fails, doDeviceLogin dismisses the dialog.
                doDeviceLogin(context,callback,dialog);
            }
        });

    }

    public void doDeviceLogin(final Context context, final AccessTokenObtentionCallback callback,final AlertDialog dialog) {
        // Uses type "95" with the app signature and does not fall back any further.
        new DeviceLoginHandler().login(context, SdkUtil.getSignature(context), "95", new LoginStateCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                String ssoToken = userInfo.getToken();
                if(TextUtils.isEmpty(ssoToken)){
                    return;
                }
                AppSaveAccountInfoUtils.saveDeviceLoginSSOToken(context,ssoToken);
                if(callback != null) {
                    loginDeviceAccessTokenFromCloud(context, ssoToken, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Only this failure path touches the dialog. The success path never dismisses it
                // here.
                if(dialog != null)
                    dialog.dismiss();
            }
        });
    }

    public static void saveBindStatusToSP(String openId, boolean  isBinded) {
        PrefsManager.getInstance();
        // Bind status is stored per openId, and isBoundByOpenId reads the same entry.
        PrefsManager.getInstance().setBindStatus(openId,isBinded);
    }

    public static  boolean  isBoundByOpenId(String openId) {
        PrefsManager.getInstance();
        return PrefsManager.getInstance().isBound(openId);
    }

    public static  boolean  isPhoneLoginSP() {
        PrefsManager.getInstance();
        return PrefsManager.getInstance().isPhoneLogin();
    }

    public static  boolean  isWeChatLoginSP() {
        PrefsManager.getInstance();
        return PrefsManager.getInstance().isWeChatLogin();
    }

}
