/*
 * Starts games in two ways: startMatch fills a PlayGameInfoBean from the game, the opponent and
 * optional extras, then startPlaying hands it in a JoinGameRunnable to the shared
 * GamePlayingConnector's runWhenConnected. launchH5Game instead opens the game's URL in
 * PelviToWebViewActivity through an Intent.
 */
package com.melratec.game.main.game.cocos2d.launcher;

import android.content.Intent;

import com.melratec.game.security.NetworkUtils;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.client.GamePlayingConnector;
import com.melratec.game.main.game.playing.client.JoinGameRunnable;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.PelviToWebViewActivity;

public final class GameLauncher {

    /**
     * bean is only null-checked; a null bean joins nothing, and info is passed on unchanged.
     */
    public static void startPlaying(GameBean bean, final PlayGameInfoBean info) {
        AppLog.logStart();
        if (bean != null) {
            GamePlayingConnector client = GamePlayingConnector.getInstance();
            client.runWhenConnected(new JoinGameRunnable(client, info));
        }
    }

    /**
     * bean must be non-null, since its title is read directly; player may be null.
     */
    public static void startMatch(GameBean bean, UserInfo player, String gameId, String roomId, Object... extra) {
        PlayGameInfoBean info = new PlayGameInfoBean();

        info.setSelfPlayerInfo();                     // 我自己

        info.setGameId(gameId);                       // 游戏id
        info.setGameTitle(bean.getTitle());                 // 游戏名
        info.setRoomId(roomId);

        // Cocos single games get type 2; others keep the bean's default type.
        if (bean.isCocosSingleGame()) {
            info.setGameType(2);
        }

        if (null != player && player.isRobot()) {
            info.setAI(true);
            info.setAiLv(player.aiLevel);
        }
        info.setMatchPlayer(player);

        // The first extra must be a boxed Byte and the second, read only when exactly two are
        // given, a Long: (byte) 3, 42L gives source 3 and timestamp 42; no extras gives source 1.
        if (extra.length > 0) {
            info.setSource((byte) extra[0]);
            if (extra.length == 2) {
                info.setTimeStamp((long) extra[1]);
            }
        } else {
            info.setSource(1);
        }

        GameLauncher.startPlaying(bean, info);
    }

    public static void launchH5Game(GameBean bean, int from) {
        if (bean != null) {
            String url = bean.getGame_data().getLocation();
            String gameId = String.valueOf(bean.getGameid());
            Intent intent = new Intent(MelraTecApplication.getInstance(), PelviToWebViewActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title", bean.getTitle());
            intent.putExtra("extra_app_id", gameId);
            intent.putExtra("extra_orientation", bean.getDirection());
            intent.putExtra("extra_preroll", 0);
            // The Intent starts from the application context, not an activity, so Android needs
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A from of 0 leaves extra_from unset.
            if (from != 0) {
                intent.putExtra("extra_from", from);
            }
            NetworkUtils.canHandleIntent(MelraTecApplication.getInstance(), intent);
            AppLog.log("launchH5Game", "gameId:" + gameId + ", url:" + url);
        }
    }
}
