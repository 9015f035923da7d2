/*
 * Declares the game backend's HTTP calls as a Retrofit service; callers build it with
 * ApiClient.createService(baseUrl, GameAPI.class) and send JSON wrapped in an okhttp RequestBody.
 * Both constants are fixed when the interface loads: wsUrl takes the crashReporting socket
 * endpoint if that flag is set, else the verbose one, else the default, while baseUrl uses the
 * debug host only when crashReporting is off and verbose is on. Observable methods send nothing
 * until subscribed, whereas retrofit2.Call methods must be enqueued or executed. Player-specific
 * calls carry the token in the x-player-token header, and paths with a leading slash resolve from
 * baseUrl's host root.
 */
package com.melratec.game.main.data;

import com.google.gson.JsonObject;

import app.sdk.SdkFlags;

import com.melratec.game.main.battle.BattleInfo;
import com.melratec.game.core.net.model.ApiResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import okhttp3.RequestBody;

/**
 * 游戏相关接口
 */
public interface GameAPI {

    /**
     * ws地址：测试环境、调试环境或正式环境
     */
    String wsUrl = SdkFlags.crashReporting
            ? "ws://203.0.113.10:9998/ws"
            : (SdkFlags.verbose ? "ws://10.60.81.30:9999/ws" : "ws://ws.example/ws");

    /**
     * 接口地址：调试环境或正式环境
     */
    String baseUrl = !SdkFlags.crashReporting && SdkFlags.verbose
            ? "http://10.60.81.135:8888" : "https://api.example/";

    /**
     * 获取应用版本
     */
    @GET("v1/quyouxi/appversion")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> getAppVersion();

    /**
     * 获取平台banner
     */
    @GET("v1/banner/lister")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> requestBanner();

    /**
     * 获取在线人数总数
     */
    @POST("/v1/games/getonlinenum")
    @Headers("Content-Type: application/json")
    retrofit2.Call<ApiResponse<JsonObject>> getOnlineNum(@Body RequestBody requestBody);

    /**
     * 平台上报版本
     */
    @POST("v1/quyouxi/appversion")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> uploadScore(@Body RequestBody requestBody);

    /**
     * 获取游戏列表
     */
    @POST("/v1/games/home")
    @Headers("Content-Type: application/json")
    retrofit2.Call<ApiResponse<JsonObject>> getHomeGameList(@Body RequestBody requestBody);


    /**
     * 获取游戏列表
     */
    @POST("/v1/games/getgames")
    @Headers("Content-Type: application/json")
    retrofit2.Call<ApiResponse<JsonObject>> getGames(@Body RequestBody requestBody);

    /**
     * 申请未开始pk时房间号
     */
    @POST("/v1/pkroom/start")
    @Headers("Content-Type: application/json")
    retrofit2.Call<ApiResponse<Object>> requestPkRoomId(@Body RequestBody requestBody);

    /**
     * 刷新玩家pk得分
     */
    @POST("/v1/pkroom/update")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> updateGameScore(@Body RequestBody requestBody);

    /**
     * 获取pk数据
     */
    @POST("/v1/pkroom/status")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> requestPKData(@Body RequestBody requestBody);

    /**
     * 获取pk详细数据
     */
    @POST("/v1/pkroom/gamestatus")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> requestPKDetals(@Body RequestBody requestBody);

    /**
     * 提交最终逻辑帧
     */
    @POST("/v1/pkroom/submit")
    @Headers("Content-Type: application/json")
    Observable<JsonObject> requestPKFetchRewardCoin(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @POST
    Observable<JsonObject> UploadAppInfo(@Url String url, @Body RequestBody requestBody);

    /**
     * 请求服务端生成单机分数对应的金币数
     */
    @POST("/v1/gamescoin/add")
    @Headers("Content-Type: application/json")
    retrofit2.Call<ApiResponse<Object>> requestCoinByScore(@Body RequestBody requestBody);

    /**
     * 创建房间并加入匹配
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/pk/getroom")
    Observable<JsonObject> createRoomAndMatchRx(@Body RequestBody requestBody);

    /**
     * 加入匹配
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/pk/join")
    Observable<ApiResponse<BattleInfo>> matchWaitRx(@Body RequestBody requestBody);

    /**
     * 游戏上报本地历史或结果
     *
     * @param token       user token
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/games/upload_result")
    Observable<JsonObject> uploadHistoryGameOrResult(@Header("x-player-token") String token, @Body RequestBody requestBody);

    /**
     * 获取头像上传地址
     *
     * @param token       user token
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/avatar_upload_url")
    Observable<JsonObject> getAvatarUploadURL(@Header("x-player-token") String token, @Body RequestBody requestBody);

    /**
     * 玩家登陆接口
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/login")
    Observable<ApiResponse<Object>> login(@Body RequestBody requestBody);

    /**
     * 获取个人信息
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/detail")
    Observable<JsonObject> getOpponentInfo(@Header("x-player-token") String
                                               user_token, @Body RequestBody requestBody);

    /**
     * 玩家登出接口
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/logout")
    Observable<ApiResponse<Object>> logout(@Header("x-player-token") String token);

    /**
     * 重新设置玩家信息
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/edit")
    Observable<JsonObject> submitPersonalInfo(@Header("x-player-token") String
                                                  user_token, @Body RequestBody requestBody);


    /**
     * 刷新点赞
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/praise")
    Observable<JsonObject> refreshPraise(@Header("x-player-token") String
                                             token, @Body RequestBody requestBody);

    /**
     * 获取点赞消息
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/praise_message")
    Observable<JsonObject> getPraise(@Header("x-player-token") String
                                         token, @Body RequestBody requestBody);

    /**
     * 获取随机机器人用户名等信息
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/players/robot_message")
    retrofit2.Call<ApiResponse<JsonObject>> getRandomRobotInfo(@Body RequestBody requestBody);
}
