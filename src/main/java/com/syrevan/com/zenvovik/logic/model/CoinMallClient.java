package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import com.android.volley.Response;
import com.alterel.security.util.AppInfoUtil;
import app.sdk.GameSdk;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * CoinMall网络请求
 */

public class CoinMallClient {
    private static volatile CoinMallClient instance;

    public Context context;
    public RequestSender store;

    private CoinMallClient(Context context) {
        this.context = context.getApplicationContext();
        store = new RequestSender(this.context);
    }

    public static CoinMallClient getInstance(Context context) {
        if(instance == null){
            synchronized (CoinMallClient.class){
                if(instance ==  null){
                    instance = new CoinMallClient(context);
                }
            }
        }
        return instance;
    }

    public final String getAccessToken(){
        boolean isLogin = UserInfoStore.getInstance(context).hasLoggedInUser();
        UserInfoBean userInfo = UserInfoStore.getInstance(context).getLoggedInUser();
        String accessToken = "";
        if (userInfo != null && isLogin) {
            accessToken = userInfo.getAccessToken();
        }
        return accessToken;
    }

    public static String getBusinessId(){
        return "YOUR_BUSINESS_ID";
    }

    public static String getAppVersion(){
        return String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext));
    }

    public static String getChannel(){
        return String.valueOf(AdUtils.getChannel());
    }

    public static String networkErrorMsg = "网络错误";

    public final JSONObject buildParams(){
        JSONObject params = new JSONObject();
        try {
            params.put("xaid", SdkUtil.getAndroidId(context));
            params.put("businessid", "YOUR_BUSINESS_ID");
            params.put("app_token", getAccessToken());
            params.put("apkversion", String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext)));
            params.put("apkchannel", String.valueOf(AdUtils.getChannel()));
            params.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context));

            params.put("task_conf_id", 1L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }


    public final void requestYiyuanQualify(final ResultCallback<JsonObject> callback, Response.ErrorListener errorListener){
        store.post("https://api.example/1/api/yiyuan_qualify", JsonObject.class, new Response.Listener<JsonObject>(){
            @Override
            public void onResponse(JsonObject response){
                callback.onSuccess(response);
            }
        },errorListener,buildParams());
    }
}
