/*
 * Tracks, in one shared instance, the reward and native ads shown toward a treasure box and the
 * boxes earned so far. requestTreasure acts only once the shown count reaches adNeed, or for a
 * newbie. It fetches a server timestamp off the main thread, sends a check request signed by
 * signParams over fields flattened by toMap, and records a Treasure when the server grants one. It
 * then redraws adNeed with randomizeAdNeed, which zeroes both counters. onPreExit passes the
 * earned boxes to TransActivity, and showGiftBoxDialog builds the dialog that displays them.
 */
package com.syrevan.com.zenvovik.logic.manager;

import app.sdk.ServerHosts;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.syrevan.com.zenvovik.AdHelper;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.model.enity.Treasure;
import com.zenvovik.logic.widget.CenteredImageSpan;
import com.zenvovik.logic.widget.FixedSizeTextSpan;
import com.zenvovik.logic.widget.GiftBoxDialog;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.ad.data.dataProvider.adlogic.device.FileNameUtil;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;

import com.drarivik.log.AppLog;

import app.sdk.GameSdk;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import ks.cm.antivirus.common.channel.ChannelInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;


import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TreasureManager {

    /**
     * Eagerly created singleton; static helpers that need state, such as onPreExit, read it
     * through this instance.
     */
    private final static TreasureManager instance = new TreasureManager();

    /**
     * Sent as the tasktype field of the treasure check request.
     */
    private final int taskType = 35;
    private final int baseCount = 0;
    /**
     * Boxes earned this session. Each check request adds their ad totals to the current counters;
     * resetState clears the list, while onPreExit only reads it.
     */
    List<Treasure> treasures = new ArrayList<>();
    private final int defaultAdNeed = 5;
    /**
     * Number of ads, native plus reward, that must be shown before requestTreasure sends a
     * non-newbie request. It starts at 5 and is redrawn by randomizeAdNeed.
     */
    public int adNeed = defaultAdNeed;
    /**
     * Ads shown since the last draw; both counters are zeroed by randomizeAdNeed and by
     * resetState.
     */
    public int rewardAdCount = 0;
    public int nativeAdCount = 0;

    private TreasureManager() {
    }

    public static TreasureManager getInstance() {
        return instance;
    }

    /**
     * Returns to the initial state: no boxes, the default threshold of 5 and zero counters,
     * without drawing a random threshold.
     */
    public final void resetState() {
        this.treasures.clear();
        this.adNeed = defaultAdNeed;
        this.nativeAdCount = 0;
        this.rewardAdCount = 0;
    }

    /**
     * Zeroes both counters and draws adNeed uniformly from the configured inclusive range, which
     * defaults to 10 to 15.
     */
    public final void randomizeAdNeed() {
        nativeAdCount = 0;
        rewardAdCount = 0;
        int min = GameSdk.getInstance().moduleRegistry.getInt("coinbox_adnumber", "min", 10);
        int max = GameSdk.getInstance().moduleRegistry.getInt("coinbox_adnumber", "max", 15);
        Pair<Integer, Integer> coinAdNum = new Pair<>(min, max);
        min = coinAdNum.first;
        max = coinAdNum.second;
        // nextInt(max - min + 1) yields 0 to max-min, so with 10 and 15 it gives 0 to 5 and rand
        // lands in 10 to 15. A configured max below min makes nextInt throw
        // IllegalArgumentException.
        int rand = new Random().nextInt(max - min + 1) + min;
        AppLog.debug("_gift_Treas", "random number:" + rand);
        adNeed = rand;
        AppLog.logToFile("_gift_Treas",
                "init ad need:" + adNeed + "  , native ad cube inter=" + AdHelper.getInterstitialInterval());
    }

    // Sorted "key=value" pairs joined by '&', followed by "|" and the secret, then digested
    static String signParams(HashMap map, String appsecret) {
        // Sorting the keys makes the signed string independent of the map's iteration order.
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String str = key + "=" + map.get(key) + "&";
            params.append(str);
        }
        // For {tasktype=35, is_newbie=0} this builds "is_newbie=0&tasktype=35", then "|" and the
        // secret. The substring drops the trailing '&', so an empty map would make substring(0,
        // -1) throw.
        String paramStr = params.substring(0, params.length() - 1) + "|" + appsecret;
        String sign = FileNameUtil.digest(paramStr);
        return sign;
    }

    /**
     * Flattens a JSON object one level into string values through getAsString, so 35 becomes "35";
     * a nested object value makes getAsString throw.
     */
    static HashMap toMap(JsonObject jsonObj) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    // Reads the Date header of the server response; falls back to the local time when unavailable
    public static long getServerTime(String url) {
        HttpURLConnection connection = null;
        AppLog.logToFile("_gift_Treas", "get server time -->");
        // Local time is taken first so that every failure path below can fall back to it.
        long localTime = Calendar.getInstance().getTimeInMillis();
        long currTime = localTime;
        try {
            URL serverUrl = new URL(ServerHosts.rewrite(url));
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            // getDate opens the connection and returns 0 when the reply has no Date header; each
            // of the two timeouts caps its wait at 5 seconds.
            currTime = connection.getDate();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AppLog.logToFile("_gift_Treas", "get server time error1:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logToFile("_gift_Treas", "get server time error2:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logToFile("_gift_Treas", "get server time error3:" + e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection whether or not getDate succeeded.
            if (connection != null)
                connection.disconnect();
        }

        AppLog.logToFile("_gift_Treas", "<-- server time:" + currTime);

        // A 0 from a missing Date header, or any other non-positive value, is replaced by the
        // local time.
        if (currTime <= 0) {
            AppLog.logToFile("_gift_Treas", "server time invalid, use local:" + localTime);
            currTime = localTime;
        }
        return currTime;
    }

    /** On leaving a game, the boxes found in it are offered (TransActivity's gift box dialog). */
    public static void onPreExit() {
        AppLog.logToFile("_gift_Treas", "onPreExitGame");
        // The list is read without being copied or cleared, so the extras reflect all boxes
        // collected so far.
        List<Treasure> found = instance.treasures;
        Context context = GameSdk.getInstance().appContext;
        if (found.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, TransActivity.class);
        intent.putExtra("target", 1);
        intent.putExtra("gifts", found.size());
        // gifts_jili and gifts_adver are the reward and native ad totals summed across the found
        // boxes.
        intent.putExtra("gifts_jili", Treasure.getTotalRewardAds(found));
        intent.putExtra("gifts_adver", Treasure.getTotalNativeAds(found));
        intent.putExtra("gifts_is_newbie", Treasure.hasNewbieTreasure(found));
        // The application context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void requestTreasure(final TreasureCallback callback, final boolean isNewbie) {
        // When neither condition holds, the method returns without calling back, so callers get no
        // result at all.
        int got = nativeAdCount + rewardAdCount;
        AppLog.debug("_gift_Treas", " isNewbie?" + isNewbie + ", show ads=" + got + ",need=" + adNeed);
        if (isNewbie || (got >= adNeed)) {
            // The server time is fetched on an io thread. The trampoline scheduler keeps the
            // subscriber on that same thread, so the request setup below also runs off the main
            // thread.
            Maybe.just(KTypeEarnCoinApi.API_HOST)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<String, Long>() {
                        @Override
                        public final Long apply(String url) {
                            return getServerTime(url);
                        }
                    })
                    .observeOn(Schedulers.trampoline())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public final void accept(Long serverTimeMillis) {
                            final GameSdk gameSdk = GameSdk.getInstance();
                            final Context mainContext = gameSdk.appContext;
                            // The totals sent are those of all earned boxes plus the ads shown
                            // since the last one. For example, boxes with 6 and 5 reward ads plus
                            // 3 shown now give jili_video "14".
                            final int rewardAds = Treasure.getTotalRewardAds(TreasureManager.this.treasures)
                                    + TreasureManager.this.rewardAdCount;
                            final int nativeAds = Treasure.getTotalNativeAds(TreasureManager.this.treasures)
                                    + TreasureManager.this.nativeAdCount;
                            AppLog.logToFile("_gift_Treas",
                                    "request treasure -->> treasure="
                                            + TreasureManager.this.treasures.size()
                                            + " ,jili="
                                            + rewardAds + " ,native=" + nativeAds + " ,isNewbie=" + isNewbie);

                            // Every outcome of the check request passes through this wrapper, so
                            // state is updated and a new threshold drawn before the caller's
                            // callback runs.
                            TreasureManager.TreasureCallback resultCallback = new TreasureManager.TreasureCallback() {
                                @Override
                                public final void onTreasureResult(boolean added, int remainCoin, int code, String msg) {
                                    AppLog.logToFile("_gift_Treas",
                                            " request treasure <<-- " + added + " , remainCoin="
                                                    + remainCoin + " ,code=" + code + " ,msg=" + msg);
                                    if (added) {
                                        if (isNewbie) {
                                            // A newbie box carries no ad counts; it turns on the
                                            // treasure guide and clears the newbie flag.
                                            TreasureManager.this.treasures.add(new Treasure(0, 0, true));
                                            CashCenter.getInstance().setNeedTreasureGuide(true);
                                            CashCenter.getInstance().setTreasureNewbie(false);
                                        } else {
                                            // The box records the current counters before
                                            // randomizeAdNeed below zeroes them; swapping the
                                            // order would store 0 and 0.
                                            TreasureManager.this.treasures.add(
                                                    new Treasure(TreasureManager.this.rewardAdCount,
                                                            TreasureManager.this.nativeAdCount, false));
                                        }
                                    } else if (code == 2003) {
                                        // Status 2003 is handled as the newbie task already done,
                                        // so the local newbie flag is cleared.
                                        AppLog.logToFile("_gift_Treas", "had done newbie task >> ");
                                        CashCenter.getInstance().setTreasureNewbie(false);
                                    } else {
                                        AppLog.logToFile("_gift_Treas",
                                                "add treasure fail:" + code + "|" + msg + " >> ");
                                    }
                                    // Runs after every result, success or failure, so the counters
                                    // restart from zero and a fresh threshold applies even when no
                                    // box was added.
                                    TreasureManager.this.randomizeAdNeed();
                                    if (callback != null) {
                                        callback.onTreasureResult(added, remainCoin, code, msg);
                                    }
                                }
                            };
                            UserInfoStore store = UserInfoStore.getInstance(mainContext);
                            UserInfoBean user = store.getLoggedInUser();
                            String token = user == null ? "" : user.getAccessToken();
                            String xaid = String.valueOf(AppChannelUtils.getAndroidId(mainContext));
                            String channel = String.valueOf(ChannelInfo.getChannelId());
                            String version = "";
                            try {
                                PackageInfo p = mainContext.getPackageManager().getPackageInfo(mainContext.getPackageName(), 0);
                                version = Integer.toString(p.versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String deviceToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(mainContext);
                            // uid_type 2 means a logged-in access token; without one, the device
                            // login token is sent with uid_type 1.
                            int uidtype = 2;
                            if (TextUtils.isEmpty(token)) {
                                AppLog.logToFile("_gift_Treas",
                                        "accessToken is null , use deviceToken");
                                token = deviceToken;
                                uidtype = 1;
                            }
                            JsonObject json_param = new JsonObject();
                            json_param.addProperty("access_token", token);
                            json_param.addProperty("tasktype", taskType);
                            json_param.addProperty("apkversion", version);
                            json_param.addProperty("apkchannel", channel);
                            json_param.addProperty("xaid", xaid);
                            json_param.addProperty("timestamp", serverTimeMillis);
                            json_param.addProperty("jili_video", String.valueOf(rewardAds));
                            json_param.addProperty("adver_video", String.valueOf(nativeAds));
                            json_param.addProperty("uid_type", uidtype);
                            // Unlike the coin-box request in CoinRequestConsumer, this one has no
                            // times or sm_device_id field; is_newbie is sent as 1 or 0.
                            json_param.addProperty("is_newbie", isNewbie ? 1 : 0);
                            // The signature covers only the fields above; sign is added after it
                            // is computed.
                            String sign = signParams(toMap(json_param), "YOUR_APP_SECRET");
                            json_param.addProperty("sign", sign);
                            JsonObject body = new JsonObject();
                            body.add("data", json_param);

                            final RequestBody reqBody = RequestBody.create(MediaType.parse(
                                    "Content-Type, application/json"), body.toString());
                            Call<ApiResponse<Object>> call = ApiClient.Holder.INSTANCE
                                    .createService(KTypeEarnCoinApi.API_HOST, KTypeEarnCoinApi.class)
                                    .cnCheckAddTreasure(reqBody);
                            AppLog.logToFile("_gift_Treas", "check treasure -->> " + sign);
                            ApiClient.Holder.INSTANCE.enqueue(call, new Callback<ApiResponse<Object>>() {
                                @Override
                                public final void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> rsp) {
                                    // A missing response or body is reported as not added, with
                                    // code -1.
                                    if (rsp == null || rsp.body() == null) {
                                        if (resultCallback != null) {
                                            resultCallback.onTreasureResult(false, 0, -1, "check treasure response null");
                                        }
                                        return;
                                    }
                                    ApiResponse<Object> response = rsp.body();
                                    if (!response.isSuccess()) {
                                        if (resultCallback != null) {
                                            resultCallback.onTreasureResult(false, 0, response.status, response.message);
                                        }
                                    } else {
                                        String res_data = AesBase64Codec.decrypt("YOUR_RESPONSE_KEY",
                                                String.valueOf(response.data));
                                        JsonParser parser = new JsonParser();
                                        JsonObject json = parser.parse(res_data).getAsJsonObject();
                                        // If remaincoin or isadd is absent or malformed, the
                                        // caught exception leaves coin at 0 and isadd false. The
                                        // result then reads as not added while still carrying the
                                        // success status.
                                        int coin = 0;
                                        boolean isadd = false;
                                        try {
                                            coin = Integer.parseInt(json.get("remaincoin").getAsString());
                                            isadd = json.get("isadd").getAsBoolean();
                                        } catch (Exception e) {
                                            AppLog.logToFile("_gift_Treas",
                                                    "check treasure <<-- parse response exception : " + e.getMessage());
                                        }
                                        if (resultCallback != null) {
                                            resultCallback.onTreasureResult(isadd, coin, response.status, response.message);
                                        }
                                    }
                                }

                                @Override
                                public final void onFailure(Call<ApiResponse<Object>> call, Throwable throwable) {
                                    if (resultCallback != null) {
                                        resultCallback.onTreasureResult(false, 0, -1,
                                                "check treasure onFailure:" + (throwable == null ? "null" : throwable.getMessage()));
                                    }
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable t) {
                            String msg = "request treasure : getServerNetworkTimeError:" +
                                    (t == null ? "null" : t.getClass().getSimpleName() + "|" + t.getMessage());
                            AppLog.logToFile("_gift_Treas", msg);
                            if (callback != null) {
                                callback.onTreasureResult(false, 0, -1, msg);
                            }
                        }
                    });
        }
    }

    /**
     * Result of a treasure check. added tells whether the server granted a box, and remainCoin is
     * parsed from the reply or is 0. code is the server status, or -1 for failures on this side.
     */
    public interface TreasureCallback {
        void onTreasureResult(boolean added, int remainCoin, int code, String msg);
    }

    /**
     * Reply contract used by CoinRequestConsumer: onSuccess receives the decrypted reply object,
     * and onError receives a status code and message.
     */
    public interface ResultCallback {
        void onSuccess(JsonObject json);

        void onError(int code, String msg);
    }

    public static Dialog showGiftBoxDialog(Context context, IBinder winToken, int boxCount, int rewardAdCount, int nativeAdCount,
            boolean isNewbie, DialogInterface.OnDismissListener onDismiss) {
        AppLog.logToFile("_gift_Treas",
                "showGiftBoxDialog:box=" + boxCount + ",jili=" + rewardAdCount + ",adver=" + nativeAdCount + ",isNewbie=" + isNewbie);
        GiftBoxDialog dialog = new GiftBoxDialog(context, winToken);
        AppLog.debug("_gift", "setdata " + boxCount + "," + rewardAdCount + "," + nativeAdCount + ", isNewbie=" + isNewbie);
        // The counts are stored on the dialog before the title is built, and the title reads
        // boxCount back from the dialog.
        dialog.boxCount = boxCount;
        dialog.rewardAdCount = rewardAdCount;
        dialog.nativeAdCount = nativeAdCount;
        dialog.isNewbie = isNewbie;
        // Title text: box label, an "x" shown as an icon, then the enlarged box count
        String prefix = new StringBuilder().append("\u5b9d\u7bb1").append("x").toString();
        // With the two-character label and boxCount 12, the title has 5 characters. The size span
        // covers indexes 3 to 5, and the image span covers index 2, the "x".
        String title = prefix + dialog.boxCount;
        SpannableString text = new SpannableString(title);
        text.setSpan(new FixedSizeTextSpan(ScreenUtil.dpToPx(38.0F)), prefix.length(), title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable drawable = dialog.getContext().getResources().getDrawable(R.drawable.box_dialog_x);
        // The icon is half the measured text height of the count view on each side, so it scales
        // with that view's font.
        int size = (int) (GiftBoxDialog.measureTextHeight(dialog.countView.getTypeface(),
                dialog.countView.getTextSize()) / 2.0F);
        drawable.setBounds(0, 0, size, size);
        text.setSpan(new CenteredImageSpan(drawable), "\u5b9d\u7bb1".length(), prefix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.countView.setText(text);
        dialog.dismissListener = onDismiss;
        // Not cancelable, so the back key and touches outside the dialog do not dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
