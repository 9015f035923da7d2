/*
 * Sends the request that applies for a coin credit on a task. Instead of a plain task_conf_id
 * field, the task id and the current time travel in an encoded task_info value. createRequest
 * builds that task string by hand and encodes it twice with PayloadCodec. It then splices the
 * result into a JSON body that carries app version, user token, Android id, channel and device
 * token, and posts it through KTypeEarnCoinApi.applyAddCoin. requestWithLogin must be used so that
 * a device login token is stored before the inherited load runs. When the token is missing, it is
 * fetched and saved through AccountLoginClient first.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.crypto.PayloadCodec;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginClient;
import com.syrevan.com.zenvovik.logic.model.enity.ApplyAddCoinBean;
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

public final class ApplyAddCoinModel extends ListLoader<ApplyAddCoinBean> {
    Context context;
    /**
     * Holds a decimal string. createRequest parses it with Integer.parseInt, so a non-numeric
     * value throws NumberFormatException there, before any request exists.
     */
    private String taskConfId;
    private String versionName;
    private String versionCode;


    /**
     * Leaves taskConfId null, so the task info carries task id 37.
     */
    public ApplyAddCoinModel(Context context) {
        this.context = context;

    }

    public ApplyAddCoinModel(Context context, String taskConfId) {
        this.context = context;
        this.taskConfId = taskConfId;
    }


    @Override
    protected retrofit2.Call<ApiResponse<ApplyAddCoinBean>> createRequest() {
        // Written as literal JSON text: the task id is a bare number, and the timestamp is the
        // current epoch millis in quotes.
        String taskInfo = "{\"task_conf_id\":37, \"timestamp\":\"" + System.currentTimeMillis() + "\"}";

        if (taskConfId != null) {
            // Parsing normalises the id. For example, taskConfId "052" gives {"task_conf_id":52,
            // "timestamp":"..."} with the current millis inside the quotes.
            taskInfo = "{\"task_conf_id\":" + Integer.parseInt(taskConfId) + ", \"timestamp\":\"" + System.currentTimeMillis() + "\"}";
        }
        try {
            // The version is reread per request. If the lookup fails and no earlier call
            // succeeded, apkversion becomes the string "null".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = Integer.toString(packageInfo.versionCode);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserInfoBean bean = UserInfoStore.getInstance(context).getLoggedInUser();
        String accessToken = "";
        if (bean != null) {
            accessToken = bean.getAccessToken();
        }


        String xaid = String.valueOf(AppChannelUtils.getAndroidId(context));
        String mVersion = String.valueOf(versionCode);
        String apkchannel = String.valueOf(ChannelInfo.getChannelId());
        // Read fresh because requestWithLogin may have just saved it.
        String deviceLoginAcceseeToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);

        Map<String, Object> param = new HashMap<>();
        param.put("app_token", accessToken);
        param.put("apkversion", mVersion);
        param.put("apkchannel", apkchannel);
        param.put("xaid", xaid);
        param.put("businessid", "YOUR_BUSINESS_ID");
        param.put("device_token", deviceLoginAcceseeToken);

        // The double-encoded text goes into the body verbatim, not as a quoted JSON string.
        String taskInfoEn = PayloadCodec.encode(PayloadCodec.encode(taskInfo));

        // the encoded task info replaces the quoted placeholder, so it goes into the body unquoted
        param.put("task_info", "<<PLACE_HOLDER>>");
        // JSONObject quotes the placeholder like any other string value. That is why the
        // replacement searches for it with its surrounding quotes, and why the spliced text must
        // itself form a valid JSON value for the body to parse.
        String postBody = new JSONObject(param).toString();
        postBody = postBody.replace("\"<<PLACE_HOLDER>>\"", taskInfoEn);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                postBody.getBytes());

        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        // A points service is created per request. applyAddCoin receives the CashCenter device id
        // together with the body.
        return ApiClient.createService("https://points.example", KTypeEarnCoinApi.class)
                .applyAddCoin(CashCenter.getInstance().getSmDeviceId(), body);
    }

    /**
     * createRequest sends the device token, so this method ensures one is stored first. If it is
     * missing, the token is fetched and saved, then load runs. A failed login reports -1 to
     * onError and skips the load.
     */
    public void requestWithLogin(final Callbacks.SimpleCallback<ApiResponse<ApplyAddCoinBean>> callback) {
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
