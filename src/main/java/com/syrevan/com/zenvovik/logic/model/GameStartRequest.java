package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.net.api.ApiClient;
import com.syrevan.com.zenvovik.CashCenter;

import ks.cm.antivirus.common.channel.ChannelInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Starts one round of the knife game (task tid) on the points server; the reply carries the
 * round's uuid.
 */
public final class GameStartRequest extends ListLoader<KnifeGameStartBean> {

    private final Context context;
    private final int tid;

    public GameStartRequest(Context context, int tid) {
        this.context = context;
        this.tid = tid;
    }

    @Override
    protected Call<ApiResponse<KnifeGameStartBean>> createRequest() {
        String versionCode = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfoBean bean = UserInfoStore.getInstance(context).getLoggedInUser();
        Map<String, Object> param = new HashMap<>();
        param.put("app_token", bean == null ? "" : bean.getAccessToken());
        param.put("apkversion", versionCode);
        param.put("apkchannel", String.valueOf(ChannelInfo.getChannelId()));
        param.put("xaid", String.valueOf(AppChannelUtils.getAndroidId(context)));
        param.put("businessid", "YOUR_BUSINESS_ID");
        param.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context));
        param.put("task_conf_id", String.valueOf(tid));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(param).toString().getBytes());
        return ApiClient.createService("https://points.example", KnifeGameApi.class)
                .gameStart(CashCenter.getInstance().getSmDeviceId(), body);
    }
}
