/*
 * Starts a game again from a JSON payload: the string is parsed as a PlayGameInfoBean response,
 * and its game bean and the info itself are handed to GameLauncher.
 */
package com.melratec.game.main.game.playing.client;

import android.text.TextUtils;

import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

final class ReLaunchGameRunnable implements Runnable {
    final GameEventManager eventManager;
    final String json;

    ReLaunchGameRunnable(GameEventManager eventManager, String json) {
        this.eventManager = eventManager;
        this.json = json;
    }

    @Override
    public final void run() {
        PlayGameInfoBean bean;
        try {
            // Null or empty JSON does nothing and logs nothing.
            if (!TextUtils.isEmpty(this.json)) {
                ApiResponse apiResponse = JsonUtils.parseObject(this.json, PlayGameInfoBean.class);
                if (apiResponse != null) {
                    bean = (PlayGameInfoBean) apiResponse.data;
                } else {
                    bean = null;
                }
                // A null response or null data leads only to a debug log line.
                if (bean != null) {
                    GameLauncher.startGame(bean.getGameBean(), bean);
                    return;
                }
                AppLog.debug("GameUtils", "reLaunchGame: bean is null");
            }
        } catch (Exception e) {
            AppLog.error(GameEventManager.TAG, e.getMessage());
        }
    }
}
