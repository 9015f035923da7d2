/*
 * Receives calls arriving through the IGameToClient binder interface and routes them by method or
 * event name to the daily-task, treasure, PK-score, score-upload, room-messaging and ad-bridge
 * code. Some handlers run directly on the binder thread that delivered the call. Others are posted
 * to the application's main handler and so run later, in post order: all of onEventWithParams, all
 * of uploadScore, and the page-opening branches of sendCommand. Event names that no branch knows
 * are only logged, and only when debug logging is on. GameEventManager's singleton is the shared
 * state most branches read or reset.
 */
package com.melratec.game.main.game.playing.client;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.melratec.game.PKRoomActivity;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.ipc.GameToClientCallback;
import com.melratec.game.main.game.playing.ipc.IGameToClient;
import com.melratec.game.main.game.score.PkScoreManager;
import com.melratec.game.main.game.score.ScoreUploader;
import com.melratec.game.message.GameRoomMessenger;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

public final class GameClientStub extends IGameToClient.Stub {

    private final String tag = "GameToClientStub";

    /**
     * Accepts the name and flag and does nothing with them; nothing is stored.
     */
    @Override public final void setFlag(String stubName, byte stubFlag) throws RemoteException {
    }

    /**
     * Acts only when the reporting game matches MissionManager.gameId and daily task 100 exists.
     * Completion is then requested when the score reaches the task's target: with a target of 500,
     * a point of 500 triggers the request and 499 does nothing.
     */
    @Override public final void updateDailyTask(int gameID, int point) throws RemoteException {
        GameEventManager manager = GameEventManager.getInstance();
        if (gameID == MissionManager.gameId) {
            CheckDailyTaskBean task = MissionManager.getInstance().findDailyTask(100);
            if (task != null) {
                int targetScore = task.getTargetScore();
                int level = task.getLevel();
                if (point >= targetScore) {
                    MissionManager.getInstance().requestDoneDailyTask(MelraTecApplication.getInstance(), 100, level,
                            new DailyTaskDoneCallback(manager, task));
                }
            }
        }
    }

    /**
     * Delegates to PkScoreManager and returns the milliseconds left for the round identified by
     * this sequence number.
     */
    @Override public final long queryTime(int stubSeq) throws RemoteException {
        return PkScoreManager.getLeftTimeMillis(stubSeq);
    }

    @Override
    public final void uploadPkScore(int stubSeq, final int roundScore)
            throws RemoteException {
        // scores of a finished round are no longer accepted
        if (PkScoreManager.isExpired(stubSeq)) {
            AppLog.logToFile("GameToClientStub", "upload pk score reject:finished co >" + stubSeq + "|" + roundScore);
            return;
        }
        PkScoreManager.getInstance().uploadScore(stubSeq, roundScore);
    }

    /**
     * The whole dispatch is posted to the main handler, so the calls into h5Client and the
     * activity launch run on the main thread, not the binder thread. The parameters are final
     * because the Runnable captures them.
     */
    @Override public final void onEventWithParams(final String eventName, final String data, final String res)
            throws RemoteException {
        MelraTecApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ClientSingleton dispatcher = ClientSingleton.InstanceHolder.instance;
                // The first chain handles initialisation, ad requests and PK-room launch; the
                // chain below it is checked separately and handles game-activity lifecycle events.
                if ("onInitialize".equals(eventName)) {
                    JsCallbackSender adBridge = GameEventManager.getInstance().jsCallbackSender;
                    // When no h5Client is attached, the share request is skipped, but the
                    // onInitialize callback below is still sent.
                    if (adBridge.h5Client != null) {
                        adBridge.h5Client.onShareRequest(res);
                    }
                    JsCallbackSender.sendCallback("onInitialize", "1");
                } else if ("actionLoadAd".equals(eventName)) {
                    JsCallbackSender adBridge = GameEventManager.getInstance().jsCallbackSender;
                    if (adBridge.h5Client != null) {
                        adBridge.h5Client.loadAd(data, res, new JsLoadAdListener(adBridge));
                    }
                } else if ("actionHasAd".equals(eventName)) {
                    JsCallbackSender adBridge = GameEventManager.getInstance().jsCallbackSender;
                    // JavaScript gets "1" only when a client exists and reports an ad for these
                    // arguments; in every other case it gets "0", so it always receives an answer.
                    if (adBridge.h5Client != null && adBridge.h5Client.hasAd(data, res)) {
                        JsCallbackSender.sendCallback("actionHasAd", "1");
                    } else {
                        JsCallbackSender.sendCallback("actionHasAd", "0");
                    }
                } else if ("actionShowAd".equals(eventName)) {
                    GameEventManager.getInstance().showAd(data, res);
                } else if ("actionStartPkRoom".equals(eventName)) {
                    GameEventManager.getInstance();
                    // A failed parse or an empty payload leaves gameInfo null, and then no PK room
                    // is launched.
                    ApiResponse response = JsonUtils.parseObject(data, PlayGameInfoBean.class);
                    PlayGameInfoBean gameInfo = response != null ? (PlayGameInfoBean) response.data : null;
                    if (gameInfo != null) {
                        PKRoomActivity.launch(MelraTecApplication.getInstance(), gameInfo.getGameBean());
                    }
                }
                if ("onCocosActResume".equals(eventName)) {
                    JsCallbackSender adBridge = GameEventManager.getInstance().jsCallbackSender;
                    if (adBridge.h5Client != null) {
                        adBridge.h5Client.onResume();
                    }
                } else if ("onCocosActPause".equals(eventName)) {
                    JsCallbackSender adBridge = GameEventManager.getInstance().jsCallbackSender;
                    if (adBridge.h5Client != null) {
                        adBridge.h5Client.onPause();
                    }
                } else if ("onCocosActDestroy".equals(eventName)) {
                    JsCallbackSender adBridge = GameEventManager.getInstance().jsCallbackSender;
                    if (adBridge.h5Client != null) {
                        adBridge.h5Client.onDestroy();
                    }
                    // On destroy the treasure state is always cleared, but GameEventManager is
                    // reset only when data is exactly "1".
                    TreasureManager.onPreExit();
                    TreasureManager.getInstance().resetState();
                    if (!TextUtils.isEmpty(data) && data.equals("1")) {
                        GameEventManager.resetState();
                    }
                } else {
                    if (AppLog.isDebugEnabled()) {
                        Log.d("HandleEventDispatcher", "current version don't support event name:" + eventName);
                    }
                }
            }
        });

    }

    /**
     * Unlike onEventWithParams, this runs on the calling binder thread. Only the branches that
     * open pages are posted to the main handler. The remaining branches call their managers or
     * messengers at once.
     */
    @Override
    public final void sendCommand(final String eventName, final String data)
            throws RemoteException {
        ClientSingleton dispatcher = ClientSingleton.InstanceHolder.instance;
        if ("onGameInit".equals(eventName)) {
            GameEventManager.getInstance().handleOnGameInit();
        } else if ("onGameResult".equals(eventName)) {
            GameEventManager.getInstance().handleOnGameResult(data);
        } else if ("onGameStart".equals(eventName)) {
            GameEventManager.getInstance().handleOnGameStart();
        } else if ("onKillProcess".equals(eventName)) {
            GameEventManager manager = GameEventManager.getInstance();
            MelraTecApplication.getInstance().mainHandler.post(new OpenPromotePageRunnable(manager));
        } else if ("onChangeOpponent".equals(eventName)) {
            GameEventManager manager = GameEventManager.getInstance();
            MelraTecApplication.getInstance().mainHandler.post(new OpenMatchPageRunnable(manager, data));
        } else if ("onSendMsg".equals(eventName)) {
            GameEventManager.getInstance().handleSendMsg();
        } else if ("send_emoji".equals(eventName)) {
            GameRoomMessenger.sendEmoji(data);
        } else if ("play_again".equals(eventName)) {
            GameRoomMessenger.playAgain();
        } else if ("play_again_confirm".equals(eventName)) {
            GameRoomMessenger.playAgainConfirm();
        } else if ("leave_room".equals(eventName)) {
            GameRoomMessenger.leaveRoom(data);
        } else if ("onReStartGame".equals(eventName)) {
            GameEventManager manager = GameEventManager.getInstance();
            if (AppLog.isDebugEnabled()) {
                Log.e(GameEventManager.TAG, "handleReStartGameStart");
            }
            // State is reset immediately, while the relaunch runs 500 ms later on the main
            // handler, so the relaunch sees the reset state.
            GameEventManager.resetState();
            MelraTecApplication.getInstance().mainHandler.postDelayed(new ReLaunchGameRunnable(manager, data), 500L);
        } else if ("onGameOver".equals(eventName)) {
            GameRoomMessenger.sendGameOver();
        } else if ("onOpponentBackRoom".equals(eventName)) {
            GameEventManager manager = GameEventManager.getInstance();
            MelraTecApplication.getInstance().mainHandler.post(new OpenChatPageRunnable(manager, data));
        } else if ("onSendOpponentBackRoom".equals(eventName)) {
            GameRoomMessenger.sendBackToRoom(data);
        } else if ("onBackToHome".equals(eventName)) {
            GameEventManager manager = GameEventManager.getInstance();
            MelraTecApplication.getInstance().mainHandler.post(new OpenMainPageRunnable(manager));
        } else {
            if (AppLog.isDebugEnabled()) {
                Log.d("HandleEventDispatcher", "current version don't support event name:" + eventName);
            }
        }
    }

    /**
     * Only the "try_request_treasure" event is handled; any other event is ignored without
     * logging. The callback is handed to the treasure request so the result can be sent back.
     */
    @Override public final void registerListener(final String event, final String message, final GameToClientCallback callback)
            throws RemoteException {
        ClientSingleton dispatcher = ClientSingleton.InstanceHolder.instance;
        if ("try_request_treasure".equals(event)) {
            GameEventManager manager = GameEventManager.getInstance();
            // Boolean.parseBoolean yields true only for "true" in any letter case; null or any
            // other text gives false.
            boolean parseBoolean = Boolean.parseBoolean(message);
            TreasureManager.getInstance().requestTreasure(new TreasureResultCallback(manager, callback), parseBoolean);
        }
    }

    /**
     * Answers synchronously to the caller. Unknown events return an empty string, so callers must
     * treat "" as no answer.
     */
    @Override public final String onEventForResult(String eventName, String data) throws RemoteException {
        ClientSingleton dispatcher = ClientSingleton.InstanceHolder.instance;
        if ("onGameExtraInfo".equals(eventName)) {
            return GameEventManager.getInstance().getGameId();
        } else if ("onGetUserId".equals(eventName)) {
            return GameEventManager.getInstance().getUserId();
        } else if ("handle_query_oem_withdraw".equals(eventName)) {
            // String.valueOf turns the flag into "true" or "false".
            return String.valueOf(CashCenter.getInstance().isWithdrawEnabled());
        } else {
            if (AppLog.isDebugEnabled()) {
                Log.d("HandleEventDispatcher", "current version don't support event name:" + eventName);
            }
        }
        return "";
    }

    /**
     * Posted to the main handler, so the binder call returns before the score is built or sent.
     */
    @Override public final void uploadScore(final String roomId, final int from, final int totalScore, final int passLevel, final boolean isOver) throws RemoteException {
        MelraTecApplication.getInstance().mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ScoreBean bean = new ScoreBean();
                // Fixed fields: gameType 2 and times 0 for every upload, and ispass maps isOver to
                // 1 or 0.
                bean.gameType = 2;
                bean.gameid = roomId;
                bean.type = from;
                bean.score = totalScore;
                bean.level = passLevel;
                bean.ispass = isOver ? 1 : 0;
                bean.times = 0;
                // No result callback is passed. onGameDestroy runs right after the upload call,
                // without waiting for any response.
                ScoreUploader.getInstance().uploadScore(bean, null);
                GameEventManager.getInstance().onGameDestroy();
            }
        });

    }

}
