package com.melratec.game.main.data;

import com.google.gson.h;
import com.google.gson.m;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.net.api.ApiClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 游戏结果历史记录上报
 */
public class GameResultUploader {
    private static GameResultUploader instance;

    private GameResultUploader() {
    }

    /**
     * The second null check inside the lock stops two racing first callers from each creating an
     * uploader.
     */
    public static GameResultUploader getInstance() {
        if (instance == null) {
            synchronized (GameResultUploader.class) {
                if (instance == null) {
                    instance = new GameResultUploader();
                }
            }
        }

        return instance;
    }

    /**
     * @param gameId  游戏id
     */
    public final void uploadResult(int gameId, String roomId, int type, h content) {
        ApiClient client = ApiClient.Holder.INSTANCE;
        GameAPI api = ApiClient.getService(GameAPI.baseUrl,
                GameAPI.class);
        // Body shape is {"data":{"game_info":{"roomid","gid","state","detail"}}}. If building it
        // throws, the fields added so far are still sent.
        m root = new m();
        try {
            m game_info = new m();
            game_info.a("roomid", roomId);
            game_info.a("gid", Integer.valueOf(gameId));
            game_info.a("state", Integer.valueOf(type));
            game_info.a("detail", content);

            m data = new m();
            data.a("game_info", game_info);
            root.a("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("Content-Type, application/json"),
                root.toString());
        // The token comes from preference instance 1 and is sent in the x-player-token header. It
        // is empty when none has been stored.
        api.uploadHistoryGameOrResult(GlobalPref.
                getInstance(1).getString2("user_token", ""), requestBody)
                .b(d.b.h.a_2.b())
                .a(d.b.a.b.a_2.a())
                .a(new d.b.d.d_2<m>() {
                    @Override
                    public void a(m value) {

                    }
                }, new d.b.d.d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {

                    }
                });
    }
}
