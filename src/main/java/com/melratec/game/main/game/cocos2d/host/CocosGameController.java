/*
 * Hosts a Cocos game screen: it reads the game description passed in the launch Intent and relays
 * energy-bar and game-event broadcasts to the on-screen widgets and to the play service. The
 * constructor registers two broadcast receivers with this object as their listener, and onDestroy
 * unregisters them, so every constructed controller must later get onDestroy. Calls to the play
 * service are posted to a main-looper Handler, so they run after the calling method returns.
 * Fields such as cashController and energyContainer are assigned from outside and set to null on
 * destroy, which is why each callback checks them for null first.
 */
package com.melratec.game.main.game.cocos2d.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.cash.CashEnergyController;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.cash.widget.CashTreasureContainer;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.ui.receiver.EnergyBarReceiver;
import com.melratec.game.main.game.playing.callback.GameEventCallback;
import com.melratec.game.main.game.playing.server.PlayServerManager;
import com.melratec.game.main.game.playing.server.PlayingSession;
import com.melratec.game.main.game.resmanager.ResourceManager;
import com.melratec.game.main.game.score.GameScoreResultPopup;
import com.melratec.game.main.game.state.GameState;
import com.melratec.game.main.sp.SharedPrefsHelper;
import com.melratec.game.widget.DragLayout;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;

public final class CocosGameController
        implements GameEventReceiver.GameEventListener, EnergyBarReceiver.EnergyBarListener {

    private String gameInfoJson;// 游戏信息
    /**
     * Null when the Intent has no game JSON or the JSON does not parse; isMatchMode then returns
     * false.
     */
    public PlayGameInfoBean gameInfo;
    public CashEnergyContainer energyContainer;
    public CashTreasureContainer treasureContainer;
    public DragLayout overlayWidget;
    public CashEnergyController cashController;
    public EnergyBarReceiver energyReceiver;
    public GameEventReceiver eventReceiver;
    public Context context;
    /**
     * Bound to the main looper, so every service call posted here runs on the UI thread in posting
     * order.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public boolean initialized = false;
    public boolean finished = false;
    public long startTime;
    public long endTime;
    public int playCount = 0;

    /**
     * Kept as a field so the same Runnable instance can be posted and removed again; it always
     * asks for a refreshed treasure.
     */
    public Runnable treasureRunnable = new Runnable() {
        @Override
        public void run() {
            requestTreasure(true);
        }
    };

    public ResourceManager resourceManager;

    /**
     * The context must be an Activity, because onGameEvent casts it to one when it shows the
     * result popups.
     */
    public CocosGameController(Intent launchIntent, Context context) {
        // 获取游戏数据
        if (launchIntent != null) {
            gameInfoJson = launchIntent.getStringExtra("extra_data_bean_json");
            if (!TextUtils.isEmpty(gameInfoJson)) {
                ApiResponse resp = JsonUtils.parseObject(gameInfoJson, PlayGameInfoBean.class);
                if (resp != null) {
                    gameInfo = (PlayGameInfoBean) resp.data;
                }
                // Written even when parsing yielded null, so the shared session never keeps game
                // info from an earlier launch.
                PlayingSession.GameSessionHolder.getInstance().gameInfo = gameInfo;
            }
        }
        this.context = context;
        energyReceiver = new EnergyBarReceiver();
        energyReceiver.listener = this;
        // Registration here pairs with the unregister calls in onDestroy; skipping onDestroy
        // leaves both receivers holding this controller.
        EnergyBarReceiver.register(this.context, energyReceiver);
        eventReceiver = new GameEventReceiver();
        eventReceiver.listener = this;
        GameEventReceiver.register(this.context, eventReceiver);
    }

    // 进度条
    public void updateEnergyBar() {
        if (energyContainer != null) {
            energyContainer.startProgress();
        }
    }

    @Override
    public void onUpdate() {
        // Hops to the application handler because the broadcast callback may not be on the thread
        // that owns the cash controller; the null check covers updates arriving after onDestroy.
        MelraTecApplication.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (cashController != null) {
                    cashController.step(true);
                }
            }
        });
    }

    /**
     * 请求宝箱
     */
    public void requestTreasure(final boolean needUpdate) {
        // Created once and reused, so repeated requests hand the service the same callback object.
        if (treasureCallback == null) {
            treasureCallback = new GameEventCallback.TreasureCallback() {
                @Override
                public void onCallback(String arg) {
                    AppLog.trace();
                    // Boolean.valueOf ignores case and treats null or any other text as false, so
                    // only "true" shows the treasure.
                    if (Boolean.valueOf(arg)) {
                        final boolean needGuide = SharedPrefsHelper.getInstance(1).getBoolean("need_treasure_guide", false);
                        // The guide flag is read and then cleared, so the treasure guide is shown
                        // at most once across requests.
                        SharedPrefsHelper.getInstance(1).putBoolean("need_treasure_guide", false);
                        MelraTecApplication.getInstance().handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After the 3000 ms delay the container may have been released by
                                // onDestroy or hidden, so both cases skip showing the treasure.
                                if (energyContainer != null && energyContainer.isShown()) {
                                    energyContainer.showTreasure(needGuide);
                                }
                            }
                        }, 3000L);
                    }
                }
            };
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.trace();
                final GameEventCallback.TreasureCallback callback = treasureCallback;
                try {
                    // 通过包装对象把回调的Binder交给服务端
                    PlayServerManager.getInstance().getService().sendMessage("try_request_treasure",
                            String.valueOf(needUpdate), new GameEventCallback() {
                                @Override
                                public IBinder asBinder() {
                                    // The wrapper's own onCallback is empty; what reaches the
                                    // service is the TreasureCallback returned here, which is what
                                    // receives the reply.
                                    return callback;
                                }

                                @Override
                                public void onCallback(String result) {
                                }
                            });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    GameEventCallback.TreasureCallback treasureCallback;

    /**
     * The destroy message is only posted here, and its Runnable reads the fields, so it runs after
     * the fields below have already been cleared.
     */
    public void onDestroy() {
        // 1、发送onCocosActDestroy
        sendToService("onCocosActDestroy", isMatchMode() ? "1" : null);

        if (cashController != null) {
            // State is saved before the reference is dropped; after this, onUpdate posts find null
            // and do nothing.
            cashController.save();
            // 2、cashController = null
            cashController = null;
        }
        // 3、EnergyContainer.stopProgress
        if (energyContainer != null) {
            energyContainer.stopProgress();
            energyContainer = null;
        }
        // 4、重设overlayWidget
        if (overlayWidget != null) {
            overlayWidget = null;
        }
        // 5、注销广播接收器
        if (energyReceiver != null) {
            EnergyBarReceiver.unregister(context, energyReceiver);
            energyReceiver = null;
        }
        if (eventReceiver != null) {
            GameEventReceiver.unregisterReceiver(context, eventReceiver);
            eventReceiver = null;
        }
    }

    /**
     * Each message goes out later on the main thread with resourceManager as the third argument; a
     * RemoteException is only printed, so callers get no failure signal.
     */
    public void sendToService(final String key, final String value) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PlayServerManager.getInstance().getService().sendMessage(key, value, resourceManager);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface DoneCallback {
        void onDone();
    }

    public boolean isMatchMode() {
        // True only when game info was parsed and its type is 2; a missing or unparsable Intent
        // extra always gives false.
        return gameInfo != null && gameInfo.getGameType() == 2;
    }

    /**
     * 处理游戏事件广播
     */
    @Override
    public void onGameEvent(String cmd, final Bundle bundle) {
        // The double-coin popup appears only when the bundle carries a non-empty double-coin
        // string; a null bundle is ignored.
        if ("event_double_coin".equals(cmd)) {
            if (bundle != null) {
                final int result = bundle.getInt("bundle_score");
                final String doubleCoin = bundle.getString("bundle_double_coin");
                final String tota_coin = bundle.getString("bundle_total_coin");
                if (!TextUtils.isEmpty(doubleCoin)) {
                    GameScoreResultPopup.InstanceHolder.getInstance().showDoubleCoinResult(
                            new WeakReference<Activity>((Activity) context), result, doubleCoin, tota_coin
                    );
                }
            }
        } else if ("event_exception".equals(cmd)) {
            GameScoreResultPopup.InstanceHolder.getInstance();
            // Unlike the other branches, a null bundle is passed through unchecked here.
            GameScoreResultPopup.handleUploadResult(2, bundle);
        } else if ("event_normal_show_window".equals(cmd)) {
            if (bundle == null) {
                AppLog.log("CocosGame", "bundle is null.");
                return;
            }
            String gameId = bundle.getString("bundle_game_id");
            GameScoreResultBean result = bundle.getParcelable("bundle_game_result");
            ScoreBean score = bundle.getParcelable("bundle_game_score");
            // The score popup is shown only for the game currently marked as running; for example,
            // a result for a game other than GameState.currentGameId is just logged with both ids.
            if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(GameState.currentGameId) &&
                    GameState.currentGameId.equals(gameId)) {
                GameScoreResultPopup.InstanceHolder.getInstance().showScoreResult(
                        new WeakReference<Activity>((Activity) context), score, result);
            } else {
                AppLog.log("CocosGame", "gameId:" +
                        GameState.currentGameId + ", g:" + gameId);
            }
        } else {
            AppLog.warn();
        }
    }

    /**
     * 查询OEM提现开关
     */
    public static boolean isOemWithdrawEnabled() {
        // Blocking query to the service; any RemoteException is reduced to false.
        try {
            String flag = PlayServerManager.getInstance().getService()
                    .queryValue("handle_query_oem_withdraw", "");
            // parseBoolean gives true only for "true" in any case; null or other text means
            // disabled.
            return Boolean.parseBoolean(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

}
