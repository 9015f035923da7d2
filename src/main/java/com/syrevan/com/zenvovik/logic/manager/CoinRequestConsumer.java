/*
 * Handles one item of an RxJava stream, the Long server timestamp that
 * TreasureManager.getServerTime returns. It builds a coin-box reward request from the ad counts,
 * the newbie flag and the account data, signs it with TreasureManager.signParams, and posts it
 * through ApiClient to cnBoxAddCoin. The reply reaches the optional ResultCallback asynchronously.
 * A usable reply goes to onSuccess as the decrypted JSON object. A missing body or a transport
 * failure goes to onError with -1, and a server refusal goes to onError with the server status.
 * Each accept call sends one request.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import ks.cm.antivirus.common.channel.ChannelInfo;

import io.reactivex.functions.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CoinRequestConsumer implements Consumer {
    final TreasureManager manager;
    final Context context;
    final int count;
    /**
     * jili and adver are sent as the string fields jili_video and adver_video, so 3 becomes "3".
     */
    final int jili;
    final int adver;
    final int times;
    final int isNewbie;
    final TreasureManager.ResultCallback callback;

    public CoinRequestConsumer(TreasureManager manager, Context context, int count, int jili, int adver, int isNewbie, TreasureManager.ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.count = count;
        this.jili = jili;
        this.adver = adver;
        // times is fixed at 0 here, so every request built by this class carries times=0.
        this.times = 0;
        this.isNewbie = isNewbie;
        this.callback = callback;
    }

    @Override
    public final void accept(Object serverTime) {
        // Throws ClassCastException unless the stream item is a Long; the value becomes the signed
        // timestamp field.
        Long time = (Long) serverTime;
        UserInfoStore store = UserInfoStore.getInstance(context);
        UserInfoBean user = store.getLoggedInUser();
        String token = user == null ? "" : user.getAccessToken();
        String xaid = String.valueOf(AppChannelUtils.getAndroidId(context));
        String channel = String.valueOf(ChannelInfo.getChannelId());
        // If the package lookup fails, version stays empty and the request is still sent with an
        // empty apkversion.
        String version = "";
        try {
            PackageInfo p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = Integer.toString(p.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String deviceToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        // uid_type 2 marks a logged-in access token. With no logged-in user or an empty token, the
        // device login token is sent instead with uid_type 1.
        int uidtype = 2;
        if (TextUtils.isEmpty(token)) {
            AppLog.logToFile("_gift_Treas",
                    "accessToken is null , use deviceToken");
            token = deviceToken;
            uidtype = 1;
        }
        JsonObject json_param = new JsonObject();
        json_param.addProperty("access_token", token);
        json_param.addProperty("tasktype", 35);
        json_param.addProperty("apkversion", version);
        json_param.addProperty("apkchannel", channel);
        json_param.addProperty("xaid", xaid);
        json_param.addProperty("timestamp", time);
        json_param.addProperty("jili_video", String.valueOf(jili));
        json_param.addProperty("adver_video", String.valueOf(adver));
        json_param.addProperty("uid_type", uidtype);
        json_param.addProperty("times", times);
        json_param.addProperty("is_newbie", isNewbie);
        json_param.addProperty("sm_device_id", CashCenter.getInstance().getSmDeviceId());

        // The signature covers every field added above, sorted by key, with each value turned into
        // a string by toMap (tasktype 35 becomes "35"). sign itself is added afterwards, so it is
        // not part of its own input.
        String sign = TreasureManager.signParams(TreasureManager.toMap(json_param), "YOUR_APP_SECRET");
        json_param.addProperty("sign", sign);//add sign

        JsonObject body = new JsonObject();
        // The signed fields are nested under a single data member of the request body.
        body.add("data", json_param);

        final RequestBody reqBody = RequestBody.create(MediaType.parse("Content-Type, application/json"),
                body.toString());
        Call<ApiResponse<Object>> call = ApiClient.Holder.INSTANCE
                .createService(KTypeEarnCoinApi.API_HOST, KTypeEarnCoinApi.class)
                .cnBoxAddCoin(reqBody);
        AppLog.logToFile("_gift_Treas", "--> request coin "
                + sign + "|" + jili + "|" + adver
                + "|" + times + "|" + isNewbie + "|" + uidtype);
        // enqueue returns at once; the callback below runs later and calls at most one of
        // onSuccess or onError.
        ApiClient.Holder.INSTANCE.enqueue(call, new Callback<ApiResponse<Object>>() {
            @Override
            public final void onResponse(Call<ApiResponse<Object>> call2, Response<ApiResponse<Object>> rsp) {
                if (rsp == null || rsp.body() == null) {
                    AppLog.logToFile("_gift_Treas",
                            "<-- request coin result " + sign + "|response null");
                    if (callback != null) {
                        callback.onError(-1, "response null");
                    }
                    return;
                }
                ApiResponse<Object> response = rsp.body();
                if (!response.isSuccess()) {
                    AppLog.logToFile("_gift_Treas", "<-- request coin result "
                            + sign + "|" + response.status + "|" + response.message);
                    if (callback != null) {
                        callback.onError(response.status, response.message);
                    }
                } else {
                    // A successful reply carries its payload in data as an encrypted string, which
                    // is decrypted and parsed as a JSON object before being handed on.
                    String res_data = AesBase64Codec.decrypt("YOUR_RESPONSE_KEY",
                            String.valueOf(response.data));
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(res_data).getAsJsonObject();
                    AppLog.logToFile("_gift_Treas",
                            "<-- request coin result " + sign + "|" + json.toString());
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }
            }

            @Override
            public final void onFailure(Call<ApiResponse<Object>> call2, Throwable throwable) {
                // A network or conversion failure is reported as code -1 with the throwable's
                // message, or "null" when there is no throwable.
                if (callback != null)
                    callback.onError(-1, "onFailure:" + (throwable == null ? "null" : throwable.getMessage()));
            }
        });
    }
}
