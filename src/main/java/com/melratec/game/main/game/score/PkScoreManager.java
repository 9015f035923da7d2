/*
 * Sends a player's PK-mode score to the game server and reads the remaining PK time. uploadScore
 * looks up the game's PK bean in PkDataManager and picks an access token. It builds a JSON body
 * {"data": {access_token, room_id, gameid, score}} and posts it through GameAPI.updateGameScore on
 * the io scheduler. The response and any failure are only logged. isExpired and getLeftTimeMillis
 * read the same bean's remaining time.
 */
package com.melratec.game.main.game.score;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.GameSdk;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.JsonObject;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.melratec.game.main.page.main.adapter.pk.PkDataManager;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 上传PK场的分数到后台.
 */

public class PkScoreManager {

    private static volatile PkScoreManager instance;

    private PkScoreManager() {
    }

    /**
     * Double-checked locking: the volatile field lets callers that see a non-null instance skip
     * the lock, and the second check inside the lock stops two threads from each creating one.
     */
    public static PkScoreManager getInstance() {
        if (null == instance) {
            synchronized (PkScoreManager.class) {
                if (null == instance) {
                    instance = new PkScoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * Zero or less counts as expired, so 1500 ms left gives false, and a game with no PK bean gets
     * 0 and therefore true.
     */
    public static boolean isExpired(int gameId) {
        long leftTimeMillis = getLeftTimeMillis(gameId);
        return leftTimeMillis <= 0;
    }

    public static long getLeftTimeMillis(int gameId) {
        PKBeans.PKBean bean = PkDataManager.PkDataManagerHolder.instance.getBeanByGameId(gameId);
        // A game with no PK bean reports zero time left.
        if(null == bean){
            return 0;
        }
        return bean.getLeftTimeMillis();
    }


    /**
     * 开始上传数据到游戏服务器
     */
    public final void uploadScore(int gameId, final int score) {
        Context context = GameSdk.getInstance().appContext;
        UserInfoBean mAccount = UserInfoStore.getInstance(context).getLoggedInUser();
        String accessToken = "";
        // The logged-in user's token is preferred. The device login token is used when there is no
        // user or the token is empty, and the request is still sent if both are empty.
        if (mAccount != null) {
            accessToken = mAccount.getAccessToken();
        }
        if (TextUtils.isEmpty(accessToken)) {//还未登录，判断是否已经登录匿名用户.
            accessToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
        }

        final PKBeans.PKBean pkBean = PkDataManager.PkDataManagerHolder.instance.getBeanByGameId(gameId);
        // Without a PK bean there is no room id, so nothing is sent or logged.
        if (null == pkBean) {
            return;
        }
        GameAPI service = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI.class);
        JsonObject body = new JsonObject();
        try {
            JsonObject innerBody = new JsonObject();
            innerBody.addProperty("access_token", accessToken);
            innerBody.addProperty("room_id", pkBean.getRoom_id());
            innerBody.addProperty("gameid", gameId);
            innerBody.addProperty("score", score);
            body.add("data", innerBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is serialized to a string and sent with the application/json media type.
        Observable<JsonObject> gameScoreResultObservable = service.updateGameScore(RequestBody.create(MediaType.parse(
                "application/json"), body.toString()));
        AppLog.logToFile("PkScoreManager", "doUploadPkScore: gameid:" + gameId + ", score:" + score);
        // retry(3) resubscribes up to three times after an error, resending the same body. The
        // request runs on the io scheduler, and both consumers only log, on whichever thread
        // emits.
        gameScoreResultObservable.retry(3).subscribeOn(Schedulers.io()).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject response) {
                AppLog.logToFile("PkScoreManager", "doUploadPkScore rec:" + response.toString());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                AppLog.logToFile("PkScoreManager", "doUploadPkScore fail:" + t);
            }
        });
    }

}
