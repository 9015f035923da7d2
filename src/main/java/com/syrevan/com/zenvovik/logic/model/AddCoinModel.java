/*
 * Sends the request that credits coins for a task. createRequest, which overrides the ListLoader
 * hook, gathers several values into a JSON body: the app version code, the logged-in user's access
 * token, the Android id, the channel id, the stored device login token, the task id and the uuid.
 * It posts that body through KTypeEarnCoinApi.addCoin along with the CashCenter device id.
 * requestWithLogin is the entry point. It makes sure a device login token is stored before the
 * inherited load runs. If none is stored, it fetches one through AccountLoginClient and saves it
 * first.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginClient;
import com.syrevan.com.zenvovik.logic.model.enity.AddCoinBean;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import ks.cm.antivirus.common.channel.ChannelInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class AddCoinModel extends ListLoader<AddCoinBean> {
    Context context;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String taskConfId;
    private String uuid;
    /**
     * Set by createRequest from the package info on every call, so it stays null until one lookup
     * succeeds.
     */
    private String versionName;
    private String versionCode;


    /**
     * Leaves taskConfId null, so task_conf_id falls back to the default id.
     */
    public AddCoinModel(Context context, String uuid) {
        this.context = context;
        this.uuid = uuid;

    }

    public AddCoinModel(Context context, String uuid, String taskConfId) {
        this.context = context;
        this.uuid = uuid;
        this.taskConfId = taskConfId;
    }


    @Override
    protected retrofit2.Call<ApiResponse<AddCoinBean>> createRequest() {
        try {
            // The version is read again on each request. A failed lookup is only logged. If no
            // earlier call succeeded, apkversion is then sent as the string "null" from
            // String.valueOf.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = Integer.toString(packageInfo.versionCode);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserInfoBean bean = UserInfoStore.getInstance(context).getLoggedInUser();
        // Starts empty rather than null, so app_token is sent as an empty string when nobody is
        // logged in.
        String accessToken = "";
        if (bean != null) {
            accessToken = bean.getAccessToken();
        }


        String xaid = String.valueOf(AppChannelUtils.getAndroidId(context));
        String mVersion = String.valueOf(versionCode);
        String apkchannel = String.valueOf(ChannelInfo.getChannelId());
        // Read here rather than cached, because requestWithLogin may have saved a fresh token just
        // before load ran.
        String deviceLoginAcceseeToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        Map<String, Object> param = new HashMap<>();
        param.put("app_token", accessToken);
        param.put("apkversion", mVersion);
        param.put("apkchannel", apkchannel);
        param.put("xaid", xaid);
        param.put("businessid", "YOUR_BUSINESS_ID");
        param.put("device_token", deviceLoginAcceseeToken);

        // While taskConfId is null the request uses task id 37.
        if (taskConfId == null) {
            param.put("task_conf_id", "37");
        } else {
            param.put("task_conf_id", taskConfId);
        }
        param.put("uuid", uuid);

        // org.json serialises the map, and the result is sent as an application/json body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(param).toString().getBytes());

        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        // A service for the points host is created for each request. addCoin takes the device id
        // from CashCenter as its first argument.
        return ApiClient.createService("https://points.example", KTypeEarnCoinApi.class)
                .addCoin(CashCenter.getInstance().getSmDeviceId(), body);
    }

    /**
     * A device login token must exist before loading, because createRequest puts it in
     * device_token. With a stored token this loads at once. Otherwise it requests a token, saves
     * it and then loads. If that login fails, it reports -1 through onError and does not load.
     */
    public void requestWithLogin(final Callbacks.SimpleCallback<ApiResponse<AddCoinBean>> callback) {
        String deviceLoginAcceseeToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        if (TextUtils.isEmpty(deviceLoginAcceseeToken)) {
            AccountLoginClient.getInstance().getAccessToken(new AccountLoginClient.LoginCallback() {
                @Override
                public void onSuccess(String deviceLoginToken) {
                    AppSaveAccountInfoUtils.saveDeviceLoginAccessToken(context, deviceLoginToken);
                    load(callback);
                }

                @Override
                public void onFailure() {
                    callback.onError(-1);
                }
            });
        } else {
            load(callback);
        }
    }


}
