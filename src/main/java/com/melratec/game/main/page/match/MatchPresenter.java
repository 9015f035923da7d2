/*
 * Runs the matchmaking screen for one game. On attach it takes the game from the static
 * MatchArgs.game, shows it on the page and asks GameRoomMessenger to auto-match the user into a
 * room. Later results come in through reportEvent. Event 1 records the game and room ids and may
 * reveal the opponent, and event 2 reveals an opponent only once both ids are set. Both then
 * launch the game 300 ms later, and event 11 shows the timeout state. On leave it asks the
 * messenger to leave the room and forgets the room id.
 */
package com.melratec.game.main.page.match;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.message.GameRoomMessenger;
import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MatchPresenter extends PagePresenter {

    /**
     * The same object as the page given to the constructor, cast once there, so passing anything
     * but a MatchPage fails with ClassCastException.
     */
    private final MatchPage matchPage;
    /**
     * Both ids come only from event 1, and event 2 is ignored until both are non-empty. Only
     * roomId is cleared on leave.
     */
    private String gameId;
    private String roomId;
    private GameBean currentGame;

    private Gson gson;

    public MatchPresenter(AbstractPage page) {
        super(page);
        matchPage = (MatchPage) page;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        gson = new GsonBuilder().create();
        // MatchArgs.game is static, so this reads whichever game the most recent MatchArgs(game)
        // stored. If it is null, tryAutoMatch throws and the catch below handles it.
        this.currentGame = MatchArgs.game;

        matchPage.gameBean = this.currentGame;
        matchPage.refreshGameInfo();

        startTime = System.currentTimeMillis();
        // Any exception from the login check or the match request is caught here so attach still
        // finishes. The message is shown as a toast only when debug logging is on.
        try {
            tryAutoMatch();
        } catch (Exception e) {
            if (AppLog.isDebugEnabled()) {
                ToastManager.showText("MatchPresenter.onEnter():" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    private long startTime;

    final void tryAutoMatch() throws Exception {
        AppLog.debug("##########", "tryToAutoMatchUser");
        // 强制检测用户是否登陆
        UserSession.getInstance().checkLoggedIn();
        // The login check runs first, so the match request is sent only after it returns normally.
        GameRoomMessenger.matchRoomAuto(currentGame.getGameid());
    }

    @Override
    public final void reportEvent(boolean success, final String content, String eventName) {
        // Failed events are dropped before eventName is parsed.
        if (!success) {
            return;
        }
        // eventName must be a decimal number. A non-numeric or null name throws
        // NumberFormatException out of this method, and other numbers fall through doing nothing.
        switch (Integer.valueOf(eventName)) {
            case 2:
                // Event 2 carries one player's JSON, which is parsed straight into UserInfo.
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(roomId)) {
                    return;
                }
                UserInfo user2 = gson.fromJson(content, UserInfo.class);
                if (user2 == null) {
                    return;
                }
                showPlayer2(user2);
                startGameDelayed(currentGame, user2, roomId);
                return;
            case 1:
                try {
                    // Example:
                    // {"gameid":"g","room_id":"r","player_num":2,"players":[{"uuid":"me"},{"uuid":"b"}]}
                    // sets both ids and launches once, against player b. A player_num that is
                    // missing, 0 or 1 skips the players list.
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.has("gameid")) {
                        this.gameId = jsonObject.getString("gameid");
                    }
                    if (jsonObject.has("room_id")) {
                        this.roomId = jsonObject.getString("room_id");
                    }
                    int playerNum = 0;
                    if (jsonObject.has("player_num")) {
                        playerNum = jsonObject.getInt("player_num");
                    }
                    if (playerNum > 1 && jsonObject.has("players")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("players");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject info = jsonArray.getJSONObject(i);
                            UserInfo players = gson.fromJson(info.toString(), UserInfo.class);
                            if (players == null || TextUtils.isEmpty(players.uuid)) {
                                continue;
                            }
                            // Every listed player whose uuid differs from the session's uuid gets
                            // shown and launched, so three or more players cause several launches.
                            if (!UserSession.getInstance().getUuid().equals(players.uuid)) {
                                showPlayer2(players);
                                if (AppLog.isDebugEnabled()) {Log.d("MatchPresenter", players.toString());}
                                startGameDelayed(currentGame, players, roomId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 11:
                // Event 11 switches the page to status 3 and runs its timeout handling.
                matchPage.setMatchStatus(3);
                matchPage.onTimeout();
                return;
        }
    }

    private void showPlayer2(UserInfo user2) {
        MatchPage page = this.matchPage;
        String nickname = user2.nickname;
        String avatar = user2.avatarUrl;
        // The player views are touched only while the activity is alive. Cancelling the countdown
        // and hiding the timer still run when it is finishing.
        if (page.activity != null && !page.activity.isFinishing()) {
            page.setMatchStatus(2);
            page.mPlayer2Tv.setText(nickname);
            page.mPlayer2Iv.setVisibility(View.VISIBLE);
            page.mPlayer2Loading.setVisibility(View.GONE);
            page.mPlayer2Loading.stop();
            Glide.with(page.activity).load(avatar).into(page.mPlayer2Iv);
        }
        page.cancelCountDown();
        page.mTimeLeftTv.setVisibility(View.GONE);
    }

    /**
     * Both callers pass roomId as the third argument despite its name. The launch is posted to the
     * main looper after 3 * 100 = 300 ms, which leaves the opponent visible briefly.
     */
    private void startGameDelayed(final GameBean game, final UserInfo user2, final String gameId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GameLauncher.launchGame(game, user2, gameId);
            }
        }, 3 * 100);
    }

    @Override
    public final void onLeave() {
        // The leave request uses currentGame, so it runs before the base class's leave handling.
        reportMatchStart();
        cleanUp();

        super.onLeave();
    }

    /**
     * The constructor writes the static field, so each new MatchArgs(game) replaces the game for
     * every later reader. The no-argument constructor leaves it unchanged.
     */
    public static class MatchArgs extends ScreenHolder {
        public static GameBean game;

        public MatchArgs(GameBean game) {
            this.game = game;
        }

        public MatchArgs() {}
    }

    @Override
    public final Class getPageClass() {
        return MatchArgs.class;
    }

    /**
     * Forgets the room of the match being left, so a later match never launches into it.
     */
    private void cleanUp() {
        roomId = null;
    }

    public final void reportMatchStart() {
        // Concatenating with "" turns the game id into the String that leaveRoom takes.
        GameRoomMessenger.leaveRoom(currentGame.getGameid() + "");
    }
}
