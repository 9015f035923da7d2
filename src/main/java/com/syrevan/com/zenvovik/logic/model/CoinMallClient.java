/*
 * Sends coin-mall requests through a shared RequestSender and turns the JSON replies into
 * callbacks. A single process-wide instance, created on the first getInstance call, holds the
 * application context and the sender. buildParams gathers device, app and login fields into the
 * JSON body each request posts. The nested listener classes read the integer code and msg fields
 * of a reply. On ErrorCodes.CODE_OK they pass the whole object or a parsed model to
 * ResultCallback.onSuccess, and otherwise they call onError. The nested error listeners all turn a
 * Volley failure into CODE_REQUEST_FAILED with the shared networkErrorMsg text.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alterel.security.util.AppInfoUtil;
import app.sdk.GameSdk;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * CoinMall网络请求
 */

public class CoinMallClient {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed client.
     */
    private static volatile CoinMallClient instance;

    public Context context;
    public RequestSender requestSender;

    /**
     * Keeps only the application context, so the client can outlive any Activity passed in; the
     * RequestSender is built once from that same context.
     */
    private CoinMallClient(Context context) {
        this.context = context.getApplicationContext();
        requestSender = new RequestSender(this.context);
    }

    /**
     * Double-checked lazy singleton: only the first call's context is used, and context arguments
     * on later calls are ignored.
     */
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

    /**
     * Gives an empty string unless the store both reports a logged-in user and returns a non-null
     * user bean; both checks are needed because they are separate store queries.
     */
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
        // Reads the version code from the game SDK's application context rather than this client's
        // context.
        return String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext));
    }

    public static String getChannel(){
        return String.valueOf(AdUtils.getChannel());
    }

    /**
     * Shared, mutable user-facing text that every nested error listener passes to onError.
     */
    public static String networkErrorMsg = "网络错误";

    /**
     * Builds a fresh body on each call, so a login change shows up in the next request's
     * app_token.
     */
    public final JSONObject buildParams(){
        JSONObject params = new JSONObject();
        // An exception from any put stops filling at that key; the stack trace is printed and the
        // partly filled object is still returned.
        try {
            params.put("xaid", SdkUtil.getAndroidId(context));
            params.put("businessid", "YOUR_BUSINESS_ID");
            params.put("app_token", getAccessToken());
            params.put("apkversion", String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext)));
            params.put("apkchannel", String.valueOf(AdUtils.getChannel()));
            params.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context));

            // Always sent as the long value 1; callers of buildParams cannot choose another value.
            params.put("task_conf_id", 1L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }


    /**
     * Posts buildParams to the qualification endpoint; the success path forwards the raw reply
     * without checking its code field, and failures go straight to the caller's errorListener
     * rather than through the ResultCallback.
     */
    public final void requestYiyuanQualify(final ResultCallback<JsonObject> callback, Response.ErrorListener errorListener){
        requestSender.post("https://api.example/1/api/yiyuan_qualify", JsonObject.class, new Response.Listener<JsonObject>(){
            @Override
            public void onResponse(JsonObject response){
                callback.onSuccess(response);
            }
        },errorListener,buildParams());
    }

    /**
     * Maps any Volley failure, whatever its cause, to CODE_REQUEST_FAILED with networkErrorMsg.
     */
    static final class NetworkErrorListener implements Response.ErrorListener {
        final CoinMallClient client;
        final ResultCallback callback;

        public NetworkErrorListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, CoinMallClient.networkErrorMsg);
        }
    }

    /**
     * Routes a reply by its code field: CODE_OK passes the whole JsonObject to onSuccess, and any
     * other code passes that code and msg to onError.
     */
    static final class CodeRoutingListener implements Response.Listener {
        final CoinMallClient client;
        final ResultCallback callback;

        public CodeRoutingListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object reply) {
            JsonObject response = (JsonObject) reply;
            if (response != null) {
                // Both code and msg are read before the check, so a reply missing either, or with
                // a non-numeric code, throws here; the catch then ends handling with no callback
                // at all, and a null reply is skipped the same way.
                try {
                    int code = response.get("code").getAsInt();
                    String msg = response.get("msg").getAsString();
                    if (code == ErrorCodes.CODE_OK) {
                        this.callback.onSuccess(response);
                    } else {
                        this.callback.onError(code, msg);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same failure mapping as NetworkErrorListener.
     */
    static final class CodeRoutingErrorListener implements Response.ErrorListener {
        final CoinMallClient client;
        final ResultCallback callback;

        public CodeRoutingErrorListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, CoinMallClient.networkErrorMsg);
        }
    }

    /**
     * Same code routing as CodeRoutingListener, including ending without a callback on a malformed
     * reply.
     */
    static final class JsonReplyListener implements Response.Listener {
        final CoinMallClient client;
        final ResultCallback callback;

        public JsonReplyListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object reply) {
            JsonObject response = (JsonObject) reply;
            if (response != null) {
                try {
                    int code = response.get("code").getAsInt();
                    String msg = response.get("msg").getAsString();
                    if (code == ErrorCodes.CODE_OK) {
                        this.callback.onSuccess(response);
                    } else {
                        this.callback.onError(code, msg);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    static final class JsonReplyErrorListener implements Response.ErrorListener {
        final CoinMallClient client;
        final ResultCallback callback;

        public JsonReplyErrorListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, CoinMallClient.networkErrorMsg);
        }
    }

    /**
     * Turns a CODE_OK reply's list array into WithdrawRecord objects, keeping the server's order,
     * and passes the ArrayList to onSuccess; an empty array gives an empty list.
     */
    static final class WithdrawRecordsListener implements Response.Listener {
        final CoinMallClient client;
        final ResultCallback callback;

        public WithdrawRecordsListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object reply) {
            JsonObject response = (JsonObject) reply;
            if (response != null) {
                try {
                    int code = response.get("code").getAsInt();
                    String msg = response.get("msg").getAsString();
                    // Error codes return early, so the list field is only needed on success.
                    if (code != ErrorCodes.CODE_OK) {
                        this.callback.onError(code, msg);
                        return;
                    }
                    ArrayList arrayList = new ArrayList();
                    JsonArray records = response.get("list").getAsJsonArray();
                    int index = 0;
                    // Every item must carry money, status and time; one missing field throws, the
                    // catch discards the records built so far, and no callback runs.
                    while (index < records.size()) {
                        JsonObject item = records.get(index).getAsJsonObject();
                        WithdrawRecord withdrawRecord = new WithdrawRecord();
                        withdrawRecord.money = item.get("money").getAsString();
                        withdrawRecord.status = item.get("status").getAsString();
                        withdrawRecord.time = item.get("time").getAsString();
                        arrayList.add(withdrawRecord);
                        index++;
                    }
                    this.callback.onSuccess(arrayList);
                } catch (Exception e) {
                }
            }
        }
    }

    static final class WithdrawRecordsErrorListener implements Response.ErrorListener {
        final CoinMallClient client;
        final ResultCallback callback;

        public WithdrawRecordsErrorListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, CoinMallClient.networkErrorMsg);
        }
    }

    /**
     * Builds a WithdrawInfo from a CODE_OK reply; the numeric fields arrive as strings and are
     * parsed, so a total_coin of "12.5" becomes 12.5f.
     */
    static final class WithdrawInfoListener implements Response.Listener {
        final CoinMallClient client;
        final ResultCallback callback;

        public WithdrawInfoListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object reply) {
            JsonObject response = (JsonObject) reply;
            if (response != null) {
                try {
                    int code = response.get("code").getAsInt();
                    String msg = response.get("msg").getAsString();
                    if (code != ErrorCodes.CODE_OK) {
                        this.callback.onError(code, msg);
                        return;
                    }
                    WithdrawInfo withdrawInfo = new WithdrawInfo();
                    withdrawInfo.totalCoin = Float.parseFloat(response.get("total_coin").getAsString());
                    withdrawInfo.exchangeRate = Float.parseFloat(response.get("exchange_rate").getAsString());
                    ArrayList arrayList = new ArrayList();
                    // getAsJsonArray yields null when withdraw_conf is absent, so confs.size()
                    // then throws into the catch below.
                    JsonArray confs = response.getAsJsonArray("withdraw_conf");
                    for (int i = 0; i < confs.size(); i++) {
                        JsonObject item = confs.get(i).getAsJsonObject();
                        // Each option keeps money and discount as floats parsed from strings; a
                        // value such as "abc" throws NumberFormatException and aborts the whole
                        // reply.
                        WithdrawOption withdrawConf = new WithdrawOption();
                        withdrawConf.money = Float.parseFloat(item.get("money").getAsString());
                        withdrawConf.discount = Float.parseFloat(item.get("discount").getAsString());
                        arrayList.add(withdrawConf);
                    }
                    withdrawInfo.withdrawOptions = arrayList;
                    this.callback.onSuccess(withdrawInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static final class WithdrawInfoErrorListener implements Response.ErrorListener {
        final CoinMallClient client;
        final ResultCallback callback;

        public WithdrawInfoErrorListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, CoinMallClient.networkErrorMsg);
        }
    }

    /**
     * Same code routing as CodeRoutingListener.
     */
    static final class JsonResultListener implements Response.Listener {
        final CoinMallClient client;
        final ResultCallback callback;

        public JsonResultListener(CoinMallClient client, ResultCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object reply) {
            JsonObject response = (JsonObject) reply;
            if (response != null) {
                try {
                    int code = response.get("code").getAsInt();
                    String msg = response.get("msg").getAsString();
                    if (code == ErrorCodes.CODE_OK) {
                        this.callback.onSuccess(response);
                    } else {
                        this.callback.onError(code, msg);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
