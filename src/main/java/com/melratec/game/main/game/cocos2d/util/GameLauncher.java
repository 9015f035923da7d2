/*
 * Turns a selected game into a launch. Each shorter launchGame overload fills its missing trailing
 * arguments with 0 (timestamp, source, strategy, subgroup). They all end in one method that copies
 * the game, opponent and room into a new PlayGameInfoBean and passes it to startGame. startGame
 * hands a JoinGameRunnable built from that bean to the GamePlayingConnector singleton's
 * runWhenConnected. launchH5Game takes a separate path, packing the game's location, title, id and
 * options into an intent for the web view activity. A null game bean makes every entry point
 * return without doing anything.
 */
package com.melratec.game.main.game.cocos2d.util;

import android.content.Intent;

import com.melratec.game.security.NetworkUtils;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.client.GamePlayingConnector;
import com.melratec.game.main.game.playing.client.JoinGameRunnable;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.PelviToWebViewActivity;

/**
 * 启动游戏
 */
public final class GameLauncher {
    public static void launchGame(GameBean gameBean, UserInfo player, String roomId) {
        launchGame(gameBean, player, roomId, 0L, (byte) 0);
    }

    public static void launchGame(GameBean gameBean, UserInfo player, String roomId
            , long timeStamp, byte source) {
        launchGame(gameBean, player, roomId, timeStamp, source, 0);
    }

    public static void launchGame(GameBean gameBean, UserInfo player, String roomId
            , long timeStamp, byte source, int strategy) {
        launchGame(gameBean, player, roomId, timeStamp, source, strategy, 0);
    }

    public static void launchGame(GameBean gameBean, UserInfo player, String roomId
            , long timeStamp, byte source, int strategy, int subGroup) {
        if (gameBean == null) {
            return;
        }
        AppLog.logToFile("GameUtils", "launchGame:" + gameBean.toString() + " | strategy=" + strategy);

        PlayGameInfoBean bean = new PlayGameInfoBean();
        bean.setSelfPlayerInfo();
        bean.setGameId(String.valueOf(gameBean.getGameid()));
        bean.setGameTitle(gameBean.getTitle());
        bean.setRoomId(roomId);
        bean.setGameAttribute(strategy);
        bean.setGameBean(gameBean);
        bean.setSubgroup(subGroup);
        // Cocos single-player games are marked with game type 2; other games keep whatever type
        // the bean holds by default.
        if (gameBean.isCocosSingleGame()) {
            bean.setGameType(2);
        }

        // AI mode and level are set only for a non-null robot opponent, while the match player is
        // stored even when null.
        if (player != null && player.isRobot()) {
            bean.setAI(true);
            bean.setAiLv(player.aiLevel);
        }
        bean.setMatchPlayer(player);
        bean.setSource(source);
        bean.setTimeStamp(timeStamp);

        startGame(gameBean, bean);
    }

    /**
     * 启动H5游戏
     * @param from 点击来源
     * @param strategy 策略
     */
    public static void launchH5Game(GameBean gameBean, int from, int strategy, int subGroup) {
        if (gameBean == null) {
            return;
        }

        AppLog.logToFile("GameUtils", "launchH5Game:" + gameBean.toString() + " | strategy=" + strategy);

        // getGame_data() must not return null here, because its location is read without a check.
        String gameLocation = gameBean.getGame_data().getLocation();
        String appId = String.valueOf(gameBean.getGameid());


        Intent intent = new Intent(MelraTecApplication.getInstance(), PelviToWebViewActivity.class);
        intent.putExtra("extra_url", gameLocation);
        intent.putExtra("extra_title", gameBean.getTitle());
        intent.putExtra("extra_app_id", appId);

        intent.putExtra("extra_orientation", gameBean.getDirection());
        intent.putExtra("extra_preroll", 0);
        intent.putExtra("sub_group", subGroup);
        intent.putExtra("h5_game_strategy", strategy);
        intent.putExtra("obj_game_bean", gameBean);
        // 启动方式
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed because the application context, not an activity, starts this.
        // CLEAR_TOP removes any activities above an existing instance of the web view activity in
        // its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 点击来源
        if (from != 0) {
            intent.putExtra("extra_from", from);
        }
        NetworkUtils.canHandleIntent(MelraTecApplication.getInstance(), intent);
        AppLog.logToFile("launchH5Game", "gameId:" + appId + ", url:" + gameLocation);
    }

    /**
     * 开始游戏
     */
    public static void startGame(GameBean gameBean, PlayGameInfoBean gameInfo) {
        AppLog.debug("GamePlaying", "startGame from client ");
        // gameBean is only checked for null here; the runnable below is built from gameInfo alone.
        if (gameBean == null) {
            return;
        }

        GamePlayingConnector connector = GamePlayingConnector.getInstance();
        connector.runWhenConnected(new JoinGameRunnable(connector, gameInfo));
    }
}
