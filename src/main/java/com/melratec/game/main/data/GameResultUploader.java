/*
 * Reports one game's result or history to the server as a fire-and-forget request. uploadResult
 * wraps roomId, gameId, type and content as data.game_info with keys roomid, gid, state and
 * detail, then posts it through uploadHistoryGameOrResult with the stored user_token as header.
 * The request runs on the io scheduler, and its result or error is dropped on the main thread.
 */
package com.melratec.game.main.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.net.api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 游戏结果历史记录上报
 */
public class GameResultUploader {
    private static volatile GameResultUploader instance;

    private GameResultUploader() {
    }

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
    public final void uploadResult(int gameId, String roomId, int type, JsonArray content) {
        ApiClient client = ApiClient.Holder.INSTANCE;
        // A fresh service is built from GameAPI.baseUrl on every upload.
        GameAPI api = ApiClient.createService(GameAPI.baseUrl,
                GameAPI.class);
        JsonObject root = new JsonObject();
        try {
            JsonObject game_info = new JsonObject();
            game_info.addProperty("roomid", roomId);
            game_info.addProperty("gid", Integer.valueOf(gameId));
            game_info.addProperty("state", Integer.valueOf(type));
            game_info.add("detail", content);

            JsonObject data = new JsonObject();
            data.add("game_info", game_info);
            root.add("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                root.toString());
        api.uploadHistoryGameOrResult(GlobalPref.
                getInstance(1).getString("user_token", ""), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject value) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }
}
