package com.melratec.game.main.data;

import com.google.gson.m;

import app.sdk.SdkFlags;

import com.melratec.game.main.battle.BattleInfo;
import com.melratec.game.core.net.model.ApiResponse;

import d.b.g_2;

import g.c.a_2;
import g.c.f_2;
import g.c.i;
import g.c.k;
import g.c.o;
import g.c.x;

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
    @f_2(a = "v1/quyouxi/appversion")
    @k(a = "Content-Type: application/json")
    g_2<m> getAppVersion();

    /**
     * 获取平台banner
     */
    @f_2(a = "v1/banner/lister")
    @k(a = "Content-Type: application/json")
    g_2<m> requestBanner();

    /**
     * 获取在线人数总数
     */
    @o(a = "/v1/games/getonlinenum")
    @k(a = "Content-Type: application/json")
    g.b_2<ApiResponse<m>> getOnlineNum(@a_2 RequestBody requestBody);

    /**
     * 平台上报版本
     */
    @f_2(a = "v1/quyouxi/appversion")
    @k(a = "Content-Type: application/json")
    g_2<m> uploadScore(@a_2 RequestBody requestBody);

    /**
     * 获取游戏列表
     */
    @o(a = "/v1/games/home")
    @k(a = "Content-Type: application/json")
    g.b_2<ApiResponse<m>> getHomeGameList(@a_2 RequestBody requestBody);


    /**
     * 获取游戏列表
     */
    @o(a = "/v1/games/getgames")
    @k(a = "Content-Type: application/json")
    g.b_2<ApiResponse<m>> getGames(@a_2 RequestBody requestBody);

    /**
     * 申请未开始pk时房间号
     */
    @o(a = "/v1/pkroom/start")
    @k(a = "Content-Type: application/json")
    g.b_2<ApiResponse<Object>> requestPkRoomId(@a_2 RequestBody requestBody);

    /**
     * 刷新玩家pk得分
     */
    @o(a = "/v1/pkroom/update")
    @k(a = "Content-Type: application/json")
    g_2<m> updateGameScore(@a_2 RequestBody requestBody);

    /**
     * 获取pk数据
     */
    @o(a = "/v1/pkroom/status")
    @k(a = "Content-Type: application/json")
    g_2<m> requestPKData(@a_2 RequestBody requestBody);

    /**
     * 获取pk详细数据
     */
    @o(a = "/v1/pkroom/gamestatus")
    @k(a = "Content-Type: application/json")
    g_2<m> requestPKDetals(@a_2 RequestBody requestBody);

    /**
     * 提交最终逻辑帧
     */
    @o(a = "/v1/pkroom/submit")
    @k(a = "Content-Type: application/json")
    g_2<m> requestPKFetchRewardCoin(@a_2 RequestBody requestBody);

    /**
     * Unlike the other endpoints, this annotation names no fixed path, so the target comes only
     * from the url argument. The JSON body is sent there as given, with the same Content-Type
     * header as the rest.
     */
    @k(a = "Content-Type: application/json")
    @o
    g_2<m> UploadAppInfo(@x String url, @a_2 RequestBody requestBody);

    /**
     * 请求服务端生成单机分数对应的金币数
     */
    @o(a = "/v1/gamescoin/add")
    @k(a = "Content-Type: application/json")
    g.b_2<ApiResponse<Object>> requestCoinByScore(@a_2 RequestBody requestBody);

    /**
     * 创建房间并加入匹配
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/pk/getroom")
    g_2<m> createRoomAndMatchRx(@a_2 RequestBody requestBody);

    /**
     * 加入匹配
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/pk/join")
    g_2<ApiResponse<BattleInfo>> matchWaitRx(@a_2 RequestBody requestBody);

    /**
     * 游戏上报本地历史或结果
     *
     * @param token       user token
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/games/upload_result")
    g_2<m> uploadHistoryGameOrResult(@i(a = "x-player-token") String token, @a_2 RequestBody requestBody);

    /**
     * 获取头像上传地址
     *
     * @param token       user token
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/avatar_upload_url")
    g_2<m> getAvatarUploadURL(@i(a = "x-player-token") String token, @a_2 RequestBody requestBody);

    /**
     * 玩家登陆接口
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/login")
    g_2<ApiResponse<Object>> login(@a_2 RequestBody requestBody);

    /**
     * 获取个人信息
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/detail")
    g_2<m> getOpponentInfo(@i(a = "x-player-token") String
                                               user_token, @a_2 RequestBody requestBody);

    /**
     * 玩家登出接口
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/logout")
    g_2<ApiResponse<Object>> logout(@i(a = "x-player-token") String token);

    /**
     * 重新设置玩家信息
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/edit")
    g_2<m> submitPersonalInfo(@i(a = "x-player-token") String
                                                  user_token, @a_2 RequestBody requestBody);


    /**
     * 刷新点赞
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/praise")
    g_2<m> refreshPraise(@i(a = "x-player-token") String
                                             token, @a_2 RequestBody requestBody);

    /**
     * 获取点赞消息
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/praise_message")
    g_2<m> getPraise(@i(a = "x-player-token") String
                                         token, @a_2 RequestBody requestBody);

    /**
     * 获取随机机器人用户名等信息
     */
    @k(a = "Content-Type: application/json")
    @o(a = "/v1/players/robot_message")
    g.b_2<ApiResponse<m>> getRandomRobotInfo(@a_2 RequestBody requestBody);
}
