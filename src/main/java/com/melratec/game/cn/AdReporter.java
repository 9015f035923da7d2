/*
 * Sends one ad event as a form-encoded POST, asynchronously, and never reports the outcome to the
 * caller. The static table turns a result key into a numeric res code. That code goes into a
 * one-element JSON array carried in the "attach" field. The other form fields come from locale,
 * app version, operator codes, channel and device identifiers, and getVersionCode supplies cmver.
 * reportAdEvent can be called from any thread because it does no network work itself.
 */
package com.melratec.game.cn;

import app.sdk.ServerHosts;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.AdSdk;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.ad.utils.DeviceInfo;
import com.cmcm.ad.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import ks.cm.antivirus.common.channel.ChannelInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报广告相关数据
 */
public final class AdReporter {

    /**
     * Base endpoint; each request passes it through ServerHosts.rewrite instead of using it as is.
     */
    private static final String LOG_URL_REPORT = "http://rcv.example/rp/";

    /** 事件键到 res 错误码的映射 */
    private final static HashMap<String, Integer> resultCodes;
    static {
        // Filled once during class initialization and only read afterwards; several keys share a
        // code, e.g. both "ab_h" and "ab_l" give 3002 and both "ab_xh" and "ab_x" give 83.
        resultCodes = new HashMap<>();
        resultCodes.put("ab_h", 3002);
        resultCodes.put("ab_l", 3002);
        resultCodes.put("ab_xh", 83);
        resultCodes.put("ab_x", 83);
        resultCodes.put("fbi", 6003);
        resultCodes.put("fb", 3000);
        resultCodes.put("ab_reward", 10);
        resultCodes.put("tt_reward", 8009);
        resultCodes.put("download_app", 5127);
        resultCodes.put("download_app_baidu", 5133);
    }

    /** 
     *  上报广告相关数据
     *  @param context 上下文
     *  @param ac 事件类型
     *  @param resultKey 查找 res 错误码的键，为空时 res 为 -1，未知时为 -2
     *  @param pos 广告位
     *  @param fbPos fbpos 字段，可为 null
     */
    public static void reportAdEvent(Context context, String ac, String resultKey, String pos, String fbPos) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            String cid = ChannelInfo.getChannelId();
            // A null or empty channel id is sent as "99999".
            if (TextUtils.isEmpty(cid)) {
                cid = "99999";
            }
            // HashMap accepts a null key, so this lookup cannot throw; the emptiness test on the
            // next line wins first: "fb" gives 3000, null or "" gives -1, and an unlisted key such
            // as "xyz" gives -2.
            Integer _res = resultCodes.get(resultKey);
            obj.put("res", TextUtils.isEmpty(resultKey) ? -1 : (_res == null ? -2 : _res));
            obj.put("sug", -1);

            obj.put("des","");
            // 包名
            obj.put("pkg", "");
            // The event object is the only element of this array, which is sent as a JSON string
            // in the "attach" field.
            array.put(obj);

            // A new client is built on every call, so nothing is shared between reports.
            final OkHttpClient client = new OkHttpClient.Builder().build();
            // Optional values fall back instead of staying null: fbpos, mcc, mnc and imei1 become
            // "", and lan gives "zh-CN" for language zh with country CN, "zh" when the country is
            // empty, and "en-US" when the language is empty.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("v", "21")
                    .add("ac", ac) // 消息类型
                    .add("pos", pos)
                    .add("fbpos", (fbPos == null) ? "" : fbPos)
                    .add("mid", AdSdk.getPublisherId())
                    // 语言地区 语言（小写）-国家（大写） 示例: en-US、zh-CN
                    .add("lan",
                            (!TextUtils.isEmpty(Locale.getDefault().getLanguage()))
                            ? ((!TextUtils.isEmpty(Locale.getDefault().getCountry())) ?
                                    String.format("%s-%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry())
                                    : Locale.getDefault().getLanguage())
                            : "en-US")
                    .add("ext","")
                    .add("cmver", String.valueOf(getVersionCode(context)))
                    .add("mcc",(DeviceInfo.getMccString() != null) ? DeviceInfo.getMccString() : "")
                    .add("mnc",(DeviceInfo.getMncString() != null) ? DeviceInfo.getMncString() : "")
                    .add("pl","2")
                    .add("channelid",cid)
                    .add("lp","0")
                    .add("aid",AppChannelUtils.getAndroidId(context))
                    .add("cms_ad_pl","0")
                    .add("cms_market_pl","0")
                    .add("cms_locker_pl","")
                    .add("apk_iid","0")
                    .add("imei1", (NetworkUtils.getDeviceId(context) != null) ? NetworkUtils.getDeviceId(context) : "")
                    .add("download_type", "")
                    .add("attach", array.toString());

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(ServerHosts.rewrite(LOG_URL_REPORT))
                    .post(formBody)
                    .build();

            // enqueue returns at once and the POST runs on OkHttp's dispatcher thread; a failure
            // is dropped silently, so the caller never learns whether the report arrived.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the unread response releases its connection back to the client.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Any exception while building or enqueuing the request is printed and swallowed, so
            // callers never see it.
            e.printStackTrace();
        }
    }


    /** 
     *  获取当前app版本号，获取失败时返回 0
     * @param context 应用上下文
     */
    private static int getVersionCode(Context context) {
        try {
            // versionCode of this app's own package, sent as cmver; a missing package yields 0
            // instead of an exception.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

}
