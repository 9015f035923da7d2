/*
 * Drives the native side of a running Cocos game. It reads the session's PlayGameInfoBean from the
 * launching intent, listens for energy-bar and game broadcasts, and forwards actions to the game
 * server's handler over binder calls. Those calls are posted to the main thread, and their
 * RemoteExceptions are only printed. Game events open, double or close score popups through
 * GameScoreResultManager, and requestTreasure registers a callback that later shows the treasure
 * float. onGameDestroy reports play time and sends the closing actions.
 */
package com.melratec.game.main.game.cocos2d.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import com.syrevan.com.zenvovik.receiver.GameEventReceiver;
import com.melratec.game.cash.CashEnergyController;
import com.melratec.game.cash.CountdownTimerHelper;
import com.melratec.game.cash.TreasureFloatController;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.melratec.game.main.game.cocos2d.ui.receiver.EnergyBarReceiver;
import com.melratec.game.main.game.playing.ipc.GameToClientCallback;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.main.game.playing.server.GameState;
import com.melratec.game.main.game.resmanager.GamePathProvider;
import com.melratec.game.main.game.score.GameScoreResultManager;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.main.report.GameTimeReport;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.widget.DragLayout;
import com.drarivik.log.AppLog;

import java.lang.ref.WeakReference;

public final class CocosGamePresenter implements GameEventReceiver.EventListener,
        EnergyBarReceiver.Refreshable {
    private final String tag = "CocosGamePresenter";
    public PlayGameInfoBean gameInfo;

    public long startTime;
    /**
     * In milliseconds: onGameDestroy divides it by 1000 for the report and by 60000 for the
     * three-minute mission check.
     */
    public long playDuration;// 玩游戏的时间
    /**
     * Kept so it can be resent with the destroy and PK-room actions.
     */
    public String extraDataJson;// game bean json

    public GamePathProvider resourceManager;
    public DragLayout energyBarLayout;
    public ViewGroup rootView;
    public ViewGroup treasureView;

    public CashEnergyContainer energyContainer;
    public CashEnergyController cashWindow;
    public TreasureFloatController treasureController;
    public CountdownTimerHelper timerHelper;

    public Context context;
    /**
     * Bound to the main looper, so tasks posted here run on the UI thread whichever thread calls
     * sendAction or requestTreasure.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public EnergyBarReceiver energyBarReceiver;
    public GameEventReceiver gameEventReceiver;
    public boolean isPaused = false;
    public boolean isClosed = false;
    /** Set once the exit has sent its own pause. */
    public boolean exiting = false;
    /** Set once onGameDestroy has run for this session. */
    public boolean gameDestroyed = false;
    /** Touch moves counted since the last reported touch. */
    public int moveCount = 0;

    /**
     * Requests the treasure with the guide flag true; the same instance can be posted repeatedly.
     */
    public Runnable treasureRequestTask = new Runnable() {
        @Override
        public void run() {
            CocosGamePresenter.this.requestTreasure(true);
        }
    };

    public int status = 0;

    /* package */ GameToClientCallback.Stub treasureCallback;
    
    public interface ReturnCallback {
        void onReturn();
    }

    /**
     * gameInfo stays null when the intent is null, the extra is empty or parsing yields no
     * response. Otherwise it is also stored in the playing server's GameState singleton. Both
     * receivers are registered with this presenter as their listener.
     */
    public CocosGamePresenter(Intent intent, Context context) {
        if (intent != null) {
            extraDataJson = intent.getStringExtra("extra_data_bean_json");
            if (!TextUtils.isEmpty(extraDataJson)) {
                ApiResponse<PlayGameInfoBean> response = JsonUtils.parseObject(extraDataJson, PlayGameInfoBean.class);
                gameInfo = null != response ? response.data : null;

                GameState.InstanceHolder.getInstance().gameInfo = gameInfo;
            }
        }

        this.context = context;
        this.energyBarReceiver = new EnergyBarReceiver();
        this.energyBarReceiver.refreshable = this;
        EnergyBarReceiver.register(this.context, this.energyBarReceiver);

        this.gameEventReceiver = new GameEventReceiver();
        this.gameEventReceiver.listener = this;
        GameEventReceiver.registerReceiver(this.context, this.gameEventReceiver);
    }

    /**
     * 是否可以pk
     */
    public final boolean canSupportPk() {
        // Logs and returns false when the strategy for this game's attribute has PK scoring off;
        // gameInfo must be set.
        if (!StrategyConfig.isPkScoreEnabled(gameInfo.getGameAttribute())) {
            AppLog.logToFile(tag, "canSupportPk disable : strategy");
            return false;
        }
        return true;
    }

    /**
     * Returns 0 both when the handler answers 0 and when the binder call throws, so callers cannot
     * tell the two apart.
     */
    public static long queryServerValue(int key) {
        long value = 0L;
        try {
            //noinspection ConstantConditions
            value = GamePlayingServer.getInstance().getGameHandler()
                    .queryTime(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /** The PK countdown shows when the game's strategy has the PK round score. */
    public final boolean isTimerEnabled() {
        // Same strategy test as canSupportPk, but a null gameInfo gives false and nothing is
        // logged.
        return gameInfo != null && StrategyConfig.isPkScoreEnabled(gameInfo.getGameAttribute());
    }

    public final boolean isPkMode() {
        // Only type 2 counts as PK; the default 1 and any other value do not.
        return gameInfo != null && gameInfo.getGameType() == 2;
    }

    public final void resetEnergyBar() {
        if (energyContainer != null) {
            energyContainer.startProgress();
        }
    }

    public final void onGameDestroy() {
        // playDuration is sent in whole seconds; for example, 185400 ms becomes "185".
        GameTimeReport gameTimeReport = new GameTimeReport(gameInfo.getGameTitle(), String.valueOf(playDuration / 1000));
        gameTimeReport.report();

        // Subgroup 1 queues actionStartPkRoom before the destroy action. Posted tasks run in
        // order, so the handler sees the PK-room request first.
        if (gameInfo.getSubgroup() == 1){
            sendAction("actionStartPkRoom", extraDataJson, "");
        }

        // Integer division means at least 180000 ms of play is needed; 179999 ms gives 2 and skips
        // the mission.
        if (playDuration / 60000 >= 3) {
            int gameAttribute = gameInfo.getGameAttribute();
            if (StrategyConfig.isSupportedMode(gameAttribute) && StrategyConfig.isTreasureEnabled(gameAttribute)
                    && !StrategyConfig.isExcludedMode(gameAttribute)) {
                MissionManager.getInstance().completeNewerTask(91);
            }
        }

        // Sent last. The method argument is "1" in PK mode and null otherwise, with the launch
        // JSON as the parameters.
        sendAction("onCocosActDestroy", isPkMode() ? "1" : null, extraDataJson);
    }

    /**
     * Posts to the main thread and returns at once; a failed binder call is printed and never
     * reported to the caller.
     */
    public final void sendAction(final String action, final String method, final String jsonParams) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //noinspection ConstantConditions
                    GamePlayingServer.getInstance().getGameHandler()
                            .onEventWithParams(action, method, jsonParams);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void refresh() {
        // Steps the cash window on the application's main handler; a refresh that arrives before
        // cashWindow is set does nothing.
        MelraTecApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != cashWindow) {
                    cashWindow.step(true);
                }
            }
        });
    }

    @Override
    public void onEvent(String eventType, Bundle extras) {
        // The popup branches cast context to Activity, so the presenter must be built with an
        // Activity context for these events.
        if ("event_double_coin".equals(eventType)) {
            if (null != extras) {
                int score = extras.getInt("bundle_score");
                @SuppressWarnings("SpellCheckingInspection")
                String doubleCoin = extras.getString("bundle_double_coin");
                String totalCoin = extras.getString("bundle_total_coin");

                // Without a doubled-coin amount no popup is shown, even when score and total are
                // present.
                if (!TextUtils.isEmpty(doubleCoin)) {
                    GameScoreResultManager.ManagerHolder.getInstance().showDoubleCoinPopup(new WeakReference<Activity>((Activity) context),
                            score, doubleCoin, totalCoin);
                }
            }
        } else if ("event_exception".equals(eventType)) {
            GameScoreResultManager.ManagerHolder.getInstance();
            GameScoreResultManager.handleScoreResult(2, extras);
        } else if ("event_normal_show_window".equals(eventType)) {
            // 普通结果窗口: shown only for the game being played
            if (null != extras) {
                String gameId = extras.getString("bundle_game_id");
                GameScoreResultBean result = extras.getParcelable("bundle_game_result");
                ScoreBean score = extras.getParcelable("bundle_game_score");
                // Results for any other game, or with no game id, are dropped, so a late broadcast
                // from an earlier game opens no window here.
                if (!TextUtils.isEmpty(gameId) && gameId.equals(com.melratec.game.main.game.state.GameState.currentGameId)) {
                    GameScoreResultManager.ManagerHolder.getInstance().showScoreResult(
                            new WeakReference<Activity>((Activity) context), score, result);
                }
            }
        } else if ("event_close_popup_window".equals(eventType)) {
            GameScoreResultManager.ManagerHolder.getInstance().dismiss(new WeakReference<Activity>((Activity) context));
        } else {
            AppLog.error("CocosGame", "event:" + eventType);
        }
    }

    public final void requestTreasure(final boolean hasGuide) {
        // Returns before creating the stub when treasure is disabled for this game's attribute;
        // gameInfo must be set.
        if (!StrategyConfig.isTreasureEnabled(gameInfo.getGameAttribute())) {
            return;
        }
        if (treasureCallback == null) {
            treasureCallback = new GameToClientCallback.Stub() {
                @Override
                public void onCallback(String state) {
                    AppLog.debug("_gift", "request treasure in cocos game <-- callback:" + state);
                    // Boolean.valueOf is true only for "true" in any letter case; any other state,
                    // including null, does nothing.
                    if (Boolean.valueOf(state)) {
                        // The guide flag is read and then cleared, so the guide shows at most once
                        // until something sets the flag again.
                        boolean guide = GlobalPref.getInstance(1)
                                .getBoolean("need_treasure_guide", false);
                        GlobalPref.getInstance(1)
                                .putBoolean("need_treasure_guide", false);
                        // Shows the treasure float 3000 ms later, on the application's main
                        // handler.
                        MelraTecApplication.getInstance().mainHandler.postDelayed(new SetExtraDataRunnable(CocosGamePresenter.this, guide), 3000);
                    }
                }
            };
        }
        // Sends hasGuide as "true" or "false" and wraps the shared stub in a TreasureCallback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.debug("_gift", "request treasure in cocos game -->");
                try {
                    //noinspection ConstantConditions
                    GamePlayingServer.getInstance().getGameHandler()
                            .registerListener("try_request_treasure",
                                    String.valueOf(hasGuide), new TreasureCallback(CocosGamePresenter.this, treasureCallback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
