/*
 * Sends a finished game's score to the game backend to earn coins, then routes the outcome to
 * listeners. uploadScore checks its preconditions, fetches the server time on an io thread, builds
 * a ScoreCoinRequest stamped with that time and enqueues it on the shared GameAPI service. A
 * successful reply is decrypted, parsed into a GameScoreResultBean and passed to dispatchResult,
 * which either calls the caller's BundleCallback or broadcasts an event that shows the game-over
 * window. Other outcomes broadcast an exception event or only report zero coins through
 * GameCoinReporter.
 */
package com.melratec.game.main.game.score;

import android.os.Bundle;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.api.model.request.ScoreCoinRequest;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.logic.report.GameCoinReporter;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.alterel.security.util.NetworkUtil;
import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;
import com.melratec.game.cn.report.CoinsScenesReport;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @brief 游戏分数上报工具类，单例
 */

public class ScoreUploader {

    public static final String TAG = "a";

    //游戏后台接口
    GameAPI api;

    //构造方法
    private ScoreUploader() {
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        // The GameAPI service is built once here, and every upload through the singleton reuses
        // it.
        api = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
    }

    //获取单例
    public static ScoreUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs that only once.
     */
    private static final class SingletonHolder {

        private static ScoreUploader INSTANCE = new ScoreUploader();
    }


    /**
     * 上报游戏分数的接口
     *
     * @param bean     游戏分数
     * @param callback 结果回调
     */
    public final void uploadScore(final ScoreBean bean, final BundleCallback callback) {
        // Each guard below returns silently, with no callback, event or coin report, so a caller
        // cannot count on its callback firing.
        if (!CashCenter.getInstance().isWithdrawEnabled()) {
            AppLog.log(TAG, "oem withdraw disable");
            return;
        }
        //空值判断
        if (bean == null) {
            AppLog.log(TAG, "bean is null");
            return;
        }
        //空值判断
        if (TextUtils.isEmpty(bean.gameid)) {
            AppLog.log(TAG, "gameId is empty");
            return;
        }
        //判断网络可用
        if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
            AppLog.log(TAG, "network is unavilabe");
            return;
        }
        // Beans of type 2 are dropped here, after the network check.
        if (bean.type == 2) {
            AppLog.error();
            return;
        }
        // The server time is fetched off the calling thread on the io scheduler; with no
        // observeOn, the consumer below also runs on that io thread.
        Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                return TreasureManager.getServerTime(KTypeEarnCoinApi.API_HOST);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(Object o) {
                final Long currentTimeMillis = (Long) o;
                final ScoreCoinRequest.Builder builder = new ScoreCoinRequest.Builder();
                // The request is stamped with the server's clock, not the device's, and the same
                // value is reused in the exception bundle.
                builder.requestTime = currentTimeMillis;
                ScoreCoinRequest build = builder.setScoreBean(bean).build();
                Call<ApiResponse<Object>> scoreCall = api.requestCoinByScore(
                        RequestBody.create(MediaType.parse("application/json"), build.toString()));
                AppLog.log(TAG, "add coins by score:" + build.toString());
                ApiClient apiClient = ApiClient.Holder.INSTANCE;
                ApiClient.enqueue(scoreCall, new Callback<ApiResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Object>> call,
                                  Response<ApiResponse<Object>> response) {
                        try {
                            if (response.body() != null) {
                                if (response.body().isSuccess()) {
                                    // The success payload's data field holds an encrypted string;
                                    // it is decrypted, then parsed as a JSON wrapper whose own
                                    // data field is the result bean.
                                    String result = AesBase64Codec.decrypt("YOUR_DECRYPT_KEY",
                                            String.valueOf(response.body().data));
                                    AppLog.log(TAG, "result success:" + result);
                                    final GameScoreResultBean scoreResultBean = JsonUtils.parseObject(result,
                                            GameScoreResultBean.class).data;
                                    // The result is dispatched before coin is parsed, so a
                                    // non-numeric coin such as "abc" still reaches the listener,
                                    // then Integer.parseInt throws and the catch block reports
                                    // zero coins.
                                    dispatchResult(bean.gameid, bean, scoreResultBean, callback);
                                    int coin = Integer.parseInt(scoreResultBean.coin);
                                    GameCoinReporter.report(bean, coin);
                                    CoinsScenesReport.report(bean.gameid, (byte) 9, coin);
                                } else {
                                    // A reply whose status is not success carries an error code,
                                    // which is broadcast below for exception listeners.
                                    AppLog.log(TAG,
                                            "result success:" + response.body().status + "|"
                                                    + response.body().message);
                                    GameScoreResultManager.ManagerHolder.getInstance();
                                    String gameId = bean.gameid;
                                    int errorCode = response.body().status;
                                    long requestTime = currentTimeMillis;
                                    int score = bean.score;
                                    // The bundle gives exception listeners the error code, game
                                    // id, server request time and score under fixed keys.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("bundle_error_code", errorCode);
                                    bundle.putString("bundle_game_id", gameId);
                                    bundle.putLong("bundle_game_request_time", requestTime);
                                    bundle.putInt("bundle_score", score);
                                    GameEventReceiver.sendEvent(MelraTecApplication.getInstance(), "event_exception", bundle);
                                    // Failed uploads still report the bean, with zero coins, so
                                    // every reply path ends in a GameCoinReporter call.
                                    GameCoinReporter.report(bean, 0);
                                }
                            } else {
                                // A body-less reply, for example an HTTP error status, reports
                                // zero coins and notifies no listener.
                                AppLog.log(TAG, "response.body() is null");
                                GameCoinReporter.report(bean, 0);
                            }
                        } catch (Exception e) {
                            // This catch covers decryption, JSON parsing and coin parsing; for
                            // example, a null parse result makes reading .data throw, which lands
                            // here.
                            AppLog.log(TAG, "result parse error:" + e.getMessage());
                            GameCoinReporter.report(bean, 0);
                        }
                    }

                    // A transport failure reports zero coins and calls neither the callback nor
                    // any event.
                    @Override
                    public void onFailure(Call<ApiResponse<Object>> call,
                                  Throwable t) {
                        new StringBuilder("upload score:").append(t.getMessage());
                        AppLog.error();
                        GameCoinReporter.report(bean, 0);
                    }
                });
            }
        });
    }

    /**
     * Builds one bundle with the game id, the result and the score bean as parcelables. A gameType
     * of 1 sends it to the callback, or to nobody when the callback is null; any other type
     * broadcasts it to open the game-over window.
     */
    public static void dispatchResult(String gameId, ScoreBean bean, GameScoreResultBean scoreResultBean, BundleCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_game_id", gameId);
        bundle.putParcelable("bundle_game_result", scoreResultBean);
        bundle.putParcelable("bundle_game_score", bean);
        if (bean.gameType == 1) {
            if (callback != null) {
                callback.onResult(bundle);
            }
        } else {
            //弹出游戏结束提示框
            GameEventReceiver.sendEvent(MelraTecApplication.getInstance(), "event_normal_show_window",
                    bundle);
        }
    }

    /**
     * 回调类
     */
    public interface BundleCallback {
        /**
         * 结果回调
         */
        void onResult(Bundle bundle);
    }
}
