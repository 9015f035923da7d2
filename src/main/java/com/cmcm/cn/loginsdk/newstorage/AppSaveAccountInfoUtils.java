/*
 * Static helpers that persist login-related values in private SharedPreferences files.
 * "loginSdkInfo_wx" holds an app id, salt and platform; a file named by the USER_LOGOUT value
 * holds a logout flag; "loginSdkInfo_deviceLogin" holds device and phone access tokens, an SSO
 * token, and a point account id with its token. Each method returns a neutral default (false,
 * null, "" or nothing written) when the context is null. Writes use commit, so they are
 * synchronous and block the caller until the file is written.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cn.loginsdk.bean.LoginParams;

public class AppSaveAccountInfoUtils {

    /**
     * These keys are public, static and not final, so reassigning one changes which key every
     * later read and write uses; USER_LOGOUT also serves as a preferences file name.
     */
    public static String USER_APPID = "appid";
    public static String USER_APPSALT = "appSalt";
    public static String USER_APPPLAT = "appPlat";
    public static String USER_LOGOUT = "applogout";
    public static String USER_LOGOUT_COL = "applogoutcol";
    public static String USER_QUITE = "quite";


    public static String USER_ACCESS_TOKEN = "device_login_access_token";
    public static String PHONE_ACCESS_TOKEN = "phone_login_access_token";
    public static String USER_SSO_TOKEN = "device_login_sso_token";

    public static String CM_POINT_ACCOUNT_ID = "cm_point_account_id";
    public static String CM_POINT_TOKEN = "cm_point_token";

    public static void saveAppAccountInfo(Context context, String appId, String appsalt, String appPlat) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_wx", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =  sp.edit();
        edit.putString(USER_APPID, appId);
        edit.putString(USER_APPSALT, appsalt);
        edit.putString(USER_APPPLAT, appPlat);
        edit.commit();
    }

    /**
     * Reads false until insertLogOut has stored true; no method in this class resets the flag.
     */
    public static boolean isLogOut(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(USER_LOGOUT, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_LOGOUT_COL, false);
    }

    public static void insertLogOut(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(USER_LOGOUT, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =  sp.edit();
        edit.putBoolean(USER_LOGOUT_COL, true);
        edit.commit();
    }

    /**
     * The appId, appsalt and appPlat parameters are ignored; the stored values fill first, second
     * and third, and a missing key becomes "".
     */
    public static LoginParams getAppAccountInfo(Context context, String appId, String appsalt, String appPlat) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_wx", Context.MODE_PRIVATE);
        LoginParams params = new LoginParams();
        params.first = sp.getString(USER_APPID, "");
        params.second = sp.getString(USER_APPSALT, "");
        params.third = sp.getString(USER_APPPLAT, "");

        return params;
    }


    /**
     * Device and phone access tokens sit under separate keys in the same file, so saving one never
     * overwrites the other.
     */
    public static String getDeviceLoginAccessToken(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        return sp.getString(USER_ACCESS_TOKEN, "");
    }

    public static String getPhoneLoginAccessToken(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        return sp.getString(PHONE_ACCESS_TOKEN, "");
    }

    public static String getDeviceLoginSSOToken(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        return sp.getString(USER_SSO_TOKEN, "");
    }

    public static void saveDeviceLoginAccessToken(Context context, String accessToken) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =  sp.edit();
        edit.putString(USER_ACCESS_TOKEN, accessToken);
        edit.commit();

    }

    public static void savePhoneLoginAccessToken(Context context, String accessToken) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =  sp.edit();
        edit.putString(PHONE_ACCESS_TOKEN, accessToken);
        edit.commit();

    }

    /**
     * The accessToken argument is stored under the SSO token key, not the access token key.
     */
    public static void saveDeviceLoginSSOToken(Context context, String accessToken) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =  sp.edit();
        edit.putString(USER_SSO_TOKEN, accessToken);
        edit.commit();

    }

    /**
     * Both values go into one editor and one commit, so they are written together.
     */
    public static void saveCmPointAccountAndToken(Context context, String accoundId, String CmPointToken) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =  sp.edit();
        edit.putString(CM_POINT_TOKEN, CmPointToken);
        edit.putString(CM_POINT_ACCOUNT_ID, accoundId);
        edit.commit();
    }

    /**
     * Returns "" when no point token has been saved.
     */
    public static String getDevicePointToken(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        return sp.getString(CM_POINT_TOKEN, "");
    }

    public static String getDevicePointAccountId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("loginSdkInfo_deviceLogin", Context.MODE_PRIVATE);
        return sp.getString(CM_POINT_ACCOUNT_ID, "");
    }
}
