/*
 * Drives the battle waiting page in one of two modes taken from the screen params in attach. In
 * mode 1 it checks login and network, creates a room, shows its name and then, on an IO thread,
 * waits on the server for a match as host. Mode 2 uses a match result handed in with the params.
 * In both modes, once a reply names both players, the opponent is shown and a game launch is
 * posted to the main thread after a delay. The chain's Disposable is disposed in onStop, and the
 * posted launch is removed in onLeave, so these hooks only act on what attach started.
 */
package com.melratec.game.main.room.battlewait;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alterel.security.util.NetworkUtil;
import com.google.gson.JsonObject;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.battle.BattleInfo;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class BattleWaitController extends PagePresenter {
    /**
     * Set from the create-room reply and sent as room_name in the match-wait request; the page's
     * enter-game click can also overwrite it with the shown text.
     */
    String roomName;
    GameBean gameBean;
    final BattleWaitPage waitPage;
    /**
     * 1 creates a room and waits for a match, 2 shows a match passed in, and any other value makes
     * attach do nothing beyond the superclass.
     */
    private int mode;
    private String roomId;
    private Disposable subscription;
    private ApiResponse<BattleInfo> response;
    /**
     * Bound to the main looper so the delayed launch always runs on the UI thread.
     */
    private final Handler launchHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between launchLater and either the runnable running or onLeave removing it.
     */
    private Runnable pendingLaunch;

    public BattleWaitController(AbstractPage page) {
        super(page);
        waitPage = (BattleWaitPage) page;
    }


    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        // This cast sits outside both try blocks, so a screen of another type throws straight out
        // of attach.
        BattleWaitParams params = (BattleWaitParams) screen;
        gameBean = params.gameBean;
        response = params.response;
        mode = params.mode;
        this.roomId = params.roomId;
        if (mode == 1) {
            // 1. create room ,把创建的房间id填入page
            try {
                // Any exception thrown here is caught at the end of this branch and its message
                // shown as a toast.
                UserSession.getInstance().checkLoggedIn();
                // With no network only a toast appears: no request is built and no subscription is
                // stored.
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    BattleWaitPage.showNoNetworkToast();
                    return;
                }
                final GameAPI api = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI.class);
                JSONObject obj = new JSONObject();
                JSONObject data = new JSONObject();
                // A failure filling the JSON is only logged, and the request is still sent with
                // whatever fields were put.
                try {
                    data.put("gameid", gameBean.getGameid());
                    data.put("uuid", UserSession.getInstance().getUuid());
                    obj.put("data", data);
                } catch (Exception e) {
                    AppLog.error("slog_zd", e.getMessage());
                }
                RequestBody requsetBody = RequestBody.create(okhttp3.MediaType.parse("Content-Type, application/json"), obj.toString());
                Observable<JsonObject> observable = null;

                // Nothing is sent yet; the request starts only when the chain below is subscribed.
                observable = api.createRoomAndMatchRx(requsetBody);

                AppLog.debug("slog_zd", "create room...");

                // once the room exists, wait on the server for an opponent to join it
                observable.subscribeOn(Schedulers
                        .io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Object>() {
                            @Override
                            public final void accept(Object json) {
                                // Runs on the main thread after the reply arrives. A reply lacking
                                // "data" or "room_name" throws here, and RxJava turns that into an
                                // error, so no match wait is started.
                                JsonObject jsonObject = (JsonObject) json;
                                if (jsonObject != null) {
                                    JsonObject data = jsonObject.getAsJsonObject("data");
                                    roomName = data.get("room_name").getAsString();
                                    AppLog.info("slog_zd", "create room success :" + roomName);
                                    waitPage.setRoomId(roomName);
                                }
                            }
                        }).doOnError(new Consumer<Object>() {

                    @Override
                    public final void accept(Object e) {
                        // Runs on the main thread before the observer's onError, which only logs,
                        // so this toast is the only thing the user sees when room creation fails.
                        ToastManager.showText("创建房间失败，请稍后重试");
                    }
                }).observeOn(Schedulers
                        .io())
                        .flatMap(new Function<Object, Observable<ApiResponse<BattleInfo>>>() {
                            @Override
                            public final Observable<ApiResponse<BattleInfo>> apply(Object value) {
                                // Runs once for each create-room reply, after doOnNext has already
                                // stored roomName for that same reply.
                                return matchWait();
                            }

                        // Builds the wait request from the game id, the stored room name and the
                        // user's uuid, and marks this user as host.
                        private Observable<ApiResponse<BattleInfo>> matchWait() {
                            JSONObject obj = new JSONObject();
                            JSONObject data = new JSONObject();
                            {
                                try {
                                    data.put("gameid", gameBean.getGameid());
                                    data.put("room_name", roomName);
                                    data.put("uuid", UserSession.getInstance().getUuid());
                                    data.put("is_host", true);
                                    obj.put("data", data);
                                } catch (Exception e) {
                                    AppLog.error("slog_zd", "apply: flatMap error" + e.getMessage());
                                }
                            }


                            AppLog.debug("slog_zd", "apply:wait to match :" + obj.toString());

                            RequestBody requsetBody = RequestBody.create(MediaType.parse("Content-Type, application/json"), obj.toString());

                            // Items from this observable are what onNext below receives.
                            return api.matchWaitRx(requsetBody);

                        }
                        }, false)
                        .subscribeOn(Schedulers
                                .io())
                        .observeOn(AndroidSchedulers
                                .mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public final void onNext(Object value) {
                                ApiResponse<BattleInfo> response = (ApiResponse<BattleInfo>) value;
                                AppLog.debug("slog_zd", "onNext: " + response + " " + response.data);
                                // A reply without data is dropped silently, and the wait shows
                                // nothing.
                                if (response != null && response.data != null) {
                                    UserInfo opponent = null;
                                    UserInfo player1 = response.data.player1;
                                    UserInfo player2 = response.data.player2;
                                    final String battleRoomId = response.data.roomId;
                                    if (player1 != null && player2 != null) {
                                        // The opponent is whichever player is not the current
                                        // user. For example, if our uuid is "a", player1 is "b"
                                        // and player2 is "a", player1 is chosen.
                                        if (player1.uuid.equals(UserSession.getInstance().getUuid())) {
                                            opponent = player2;
                                        } else {
                                            opponent = player1;
                                        }
                                        String imgUrl = opponent.avatarUrl;
                                        String name = opponent.nickname;
                                        waitPage.showOpponent(imgUrl, name);
                                        Toast.makeText(MelraTecApplication.getInstance().getApplicationContext(), "match success : roomid : " + roomName, Toast.LENGTH_SHORT).show();
                                        final UserInfo finalOpponent = opponent;
                                        // The launch waits 1500 ms while the opponent is shown;
                                        // leaving the page in that window removes it.
                                        launchLater(finalOpponent, battleRoomId, 1500L);
                                    } else {
                                        if (player1 == null) {
                                            AppLog.error("slog_zd", "p1 为空,无法开始约战");
                                        }
                                        if (player2 == null) {
                                            AppLog.error("slog_zd", "p2 为空,无法开始约战");
                                        }
                                    }
                                }

                            }

                            @Override
                            public final void onError(Throwable e) {
                                // Failed room creation and failed match waits both end here with
                                // only a log.
                                AppLog.info("slog_zd", "match info : " + e.getMessage());
                            }

                            @Override
                            public final void onComplete() {
                                AppLog.info("slog_zd", "onComplete : ");
                            }

                            @Override
                            public final void onSubscribe(Disposable d) {
                                // Kept so leaving the page disposes the match wait.
                                subscription = d;
                            }
                        });


            } catch (Exception e) {
                // This catch covers only failures while the chain is built; errors inside the
                // running chain go to onError instead.
                e.printStackTrace();
                ToastManager.showText(e.getMessage());
            }
        } else if (mode == 2) {
            // the match result came in with the params; show the opponent and start the game
            try {
                UserSession.getInstance().checkLoggedIn();
                // This mode makes no network check and no request; without a response carrying
                // data, the page stays as it is.
                if (response != null && response.data != null) {
                    UserInfo opponent = null;
                    UserInfo p1 = response.data.player1;
                    UserInfo p2 = response.data.player2;
                    final String battleRoomId = response.data.roomId;
                    if (p1 != null && p2 != null) {
                        if (p1.uuid.equals(UserSession.getInstance().getUuid())) {
                            opponent = p2;
                        } else {
                            opponent = p1;
                        }
                        String imgUrl = opponent.avatarUrl;
                        String name = opponent.nickname;
                        waitPage.showOpponent(imgUrl, name);
                        waitPage.setRoomId(roomId);
                        Toast.makeText(MelraTecApplication.getInstance().getApplicationContext(), "match success : roomName : " + roomName, Toast.LENGTH_SHORT).show();

                        final UserInfo finalOpponent = opponent;
                        // Posted 300 ms later instead of mode 1's 1500 ms.
                        launchLater(finalOpponent, battleRoomId, 300L);

                    } else {
                        if (p1 == null) {
                            AppLog.error("slog_zd", "p1 为空,无法开始约战");
                        }
                        if (p2 == null) {
                            AppLog.error("slog_zd", "p2 为空,无法开始约战");
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastManager.showText(e.getMessage());
            }


        }
    }

    /**
     * Carries the game, mode, room id and match response from the opener into attach; the
     * constructor always sets mode 1.
     */
    public static class BattleWaitParams extends ScreenHolder {
        public ApiResponse<BattleInfo> response;
        public GameBean gameBean;
        private String roomId;
        private int mode;

        public BattleWaitParams(GameBean bean) {
            this.gameBean = bean;
            mode = 1;
        }
    }

    @Override
    public final Class getPageClass() {
        return BattleWaitParams.class;
    }

    @Override
    public final void onStop() {
        // Only mode 1 stores a subscription. Disposing it ends the match wait, so no later reply
        // can show an opponent or post a launch.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onStop();
    }

    public final void onClickBack() {
        Router.getInstance().goBack();
    }

    /**
     * Launches the game on the main thread after the delay, unless the page is left first
     * (onLeave drops the pending launch).
     */
    private void launchLater(final UserInfo opponent, final String battleRoomId, long delayMillis) {
        // Each call replaces this field, so onLeave can only remove the most recently posted
        // launch.
        pendingLaunch = new Runnable() {
            @Override
            public final void run() {
                // Cleared before launching so a later onLeave finds nothing left to remove.
                pendingLaunch = null;
                GameLauncher.launchGame(gameBean, opponent, battleRoomId);
            }
        };
        launchHandler.postDelayed(pendingLaunch, delayMillis);
    }

    @Override
    public final void onLeave() {
        super.onLeave();
        // The page is left: a game launch still waiting is dropped.
        if (pendingLaunch != null) {
            launchHandler.removeCallbacks(pendingLaunch);
            pendingLaunch = null;
        }
    }


}
