/*
 * Starts a periodic pk data sync once the user has an access token. run checks the token: without
 * one it posts the manager's retryTask on the handler after 100 ms, and with one it calls
 * startTimerSync. The timer task posts {data:{access_token, is_detail:false}} to requestPKData,
 * parses the reply into PKBeans on the main thread, stores it in PkDataManager.pkBeans and
 * notifies the manager's observers. The task runs on a new single-thread executor that is kept in
 * the manager's shared PkScheduler, first at once and then every 60 s.
 */
package com.melratec.game.main.page.main.adapter.pk;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.os.Handler;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;


import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class DownloadMonitorTask implements Runnable {

    final PkDataManager manager;
    final Handler handler;
    final long initialDelay = 0;
    /**
     * Sync interval in milliseconds: 60 * 1000 = 60000, so one request per minute. Because
     * initialDelay is 0, the first request fires as soon as the timer starts.
     */
    final long period = 60 * 1000;

    public DownloadMonitorTask(PkDataManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The request body carries the access token, so syncing only starts after login; a null or
        // empty token counts as not logged in.
        if (!TextUtils.isEmpty(UserInfoStore.getAccessToken())) {
            startTimerSync(manager);
        } else {
            // 尚未登录，稍后重试
            handler.postDelayed(this.manager.retryTask, 100);
        }
    }

    void startTimerSync(PkDataManager manager) {
        if (AppLog.isDebugEnabled()) {
            SdkLog.logDebug("#########", "startTimer period:" + period);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (AppLog.isDebugEnabled()) {
                    SdkLog.logDebug("#########", "task run");
                }
                ApiClient apiClient = ApiClient.Holder.INSTANCE;
                GameAPI pkRequestUrl = apiClient.createService(
                        GameAPI.baseUrl, GameAPI.class);
                // The token is read again on every tick, so each request uses the token current at
                // that moment rather than the one seen when run was called.
                JsonObject mJsonObject = new JsonObject();
                try {
                    JsonObject mJsonObject1 = new JsonObject();
                    mJsonObject1.addProperty("access_token",
                            UserInfoStore.getAccessToken());
                    mJsonObject1.addProperty("is_detail", false);
                    mJsonObject.add("data", mJsonObject1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Observable<JsonObject> res = pkRequestUrl.requestPKData(RequestBody.create(
                        MediaType.parse("Content-Type, application/json"), mJsonObject.toString()));
                // The network call runs on the io scheduler and the reply is handled on the main
                // thread, so observers are called on the UI thread.
                res.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) {
                                JsonObject jsonObject = (JsonObject) value;
                                if (AppLog.isDebugEnabled()) {
                                    SdkLog.logDebug("###############", "jsonObject:" + jsonObject.toString());
                                }
                                Gson gson = new Gson();
                                PKBeans bean = gson.fromJson(jsonObject, PKBeans.class);
                                // pkBeans is replaced before observers are notified, so
                                // getBeanByGameId already sees the new list during the callbacks.
                                // A reply that parses to null keeps the previous data and notifies
                                // nobody.
                                if (bean != null) {
                                    manager.pkBeans = bean;//暂存
                                    manager.notifyObservers(bean.getData());
                                } else {
                                    if (AppLog.isDebugEnabled()) {
                                        SdkLog.logDebug("###############", "PKBeans is null");
                                    }
                                }
                            }
                        }, new Consumer() {
                            // A failed request is only logged. The timer task itself returns
                            // normally, so the fixed-rate schedule goes on and the next attempt
                            // comes one period later.
                            @Override
                            public void accept(Object value) {
                                Throwable throwable = (Throwable) value;
                                if (AppLog.isDebugEnabled()) {
                                    SdkLog.logDebug("###############", "throwable:" + throwable.getLocalizedMessage());
                                }
                            }
                        });
            }
        };
        PkDataManager.PkScheduler scheduler = manager.scheduler;
        // The executor is stored in the manager's public scheduler field, where other code holding
        // the manager can reach it.
        scheduler.executor = Executors.newSingleThreadScheduledExecutor();
        scheduler.executor.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }

}
