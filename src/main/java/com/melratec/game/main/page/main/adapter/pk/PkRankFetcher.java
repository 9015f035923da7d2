/*
 * Fetches one game's pk ranking on demand. buildRankRequest posts {data:{access_token, gameid,
 * is_detail:true}} to requestPKDetals. requestRank runs that request on the io scheduler and
 * parses the reply into PKRankBean on the main thread. Status 100 goes to onRankLoaded, any other
 * status goes to onFailed with the server's message, and a request error becomes onFailed(-100,
 * ""). The returned Disposable lets the caller cancel a pending request.
 */
package com.melratec.game.main.page.main.adapter.pk;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.PKRankBean;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;


import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 获取PK排行榜信息
 */
public final class PkRankFetcher {

    // 日志标识
    private final String tag = "_gamePKRank_Data";

    /**
     * Read by RankEnabledPredicate when it tests an item; requestRank itself does not check it.
     */
    public boolean enabled = true;

    public PkRankFetcher() {
    }

    public static final class PkRankFetcherHolder {
        public static final PkRankFetcher instance = new PkRankFetcher();
    }

    /**
     * Results arrive on the main thread. A reply that parses to null calls neither method.
     */
    public interface RankCallback {
        /**
         * 获取失败.
         *
         * @param code    错误码
         * @param message 错误信息
         */
        void onFailed(int code, String message);

        /**
         * 获取成功.
         *
         * @param rank pk排名
         */
        void onRankLoaded(PKRankBean rank);

    }

    public final Disposable requestRank(final GameBean gameBean, final RankCallback callback) {
        // A null game fails at once with code -1 on the calling thread and returns null instead of
        // a Disposable, so callers must allow for a null return. The callback must be non-null on
        // this path, while the async handlers accept a null one.
        if (gameBean == null) {
            AppLog.logToFile(tag, "makeRequestForOnce reject:gameBean is null");
            callback.onFailed(-1, "gameBean is null");
            return null;
        }
        Observable<JsonObject> request = buildRankRequest(gameBean);
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) {
                JsonObject jsonObject = (JsonObject) value;
                Gson gson = new Gson();
                PKRankBean rankBean = gson.fromJson(jsonObject, PKRankBean.class);
                if (null == rankBean || callback == null) {
                    return;
                }
                // 100 is the only success status. For example, status 100 calls onRankLoaded, and
                // status 101 calls onFailed(101, msg).
                if (100 == rankBean.getStatus()) {
                    callback.onRankLoaded(rankBean);
                } else {
                    callback.onFailed(rankBean.getStatus(), rankBean.getMsg());
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object throwable) {
                if (callback != null) {
                    callback.onFailed(-100, "");
                }
                if (AppLog.isDebugEnabled()) {
                    SdkLog.logDebug("###############", "throwable:" + ((Throwable) throwable).getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Package-level so RankRequestSupplier can build the same request body from the same game.
     */
    static Observable<JsonObject> buildRankRequest(GameBean gameBean) {
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        GameAPI pkRequestUrl = apiClient.createService(GameAPI.baseUrl, GameAPI.class);
        JsonObject jsonObject = new JsonObject();
        try {
            JsonObject mJsonObject1 = new JsonObject();
            mJsonObject1.addProperty("access_token", UserInfoStore.getAccessToken());
            mJsonObject1.addProperty("gameid", gameBean.getGameid());
            mJsonObject1.addProperty("is_detail", true);
            jsonObject.add("data", mJsonObject1);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("ilog_lty", e.getMessage());
        }
        return pkRequestUrl.requestPKDetals(RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString()));
    }
}
