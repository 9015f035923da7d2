/*
 * Declares a Retrofit service for coin-earning endpoints, plus constants for JSON field names,
 * enumerated field values and base hosts. Each endpoint takes a prebuilt request body and returns
 * a call for an ApiResponse. The first seven endpoints send a JSON content type. The last three
 * add a device fingerprint header and a cache_holder header. API_HOST holds the base URL, chosen
 * once from the SDK build flags.
 */
package com.syrevan.com.zenvovik.logic.api;

import app.sdk.SdkFlags;

import android.support.annotation.Keep;

import com.syrevan.com.zenvovik.logic.model.enity.AddCoinBean;
import com.syrevan.com.zenvovik.logic.model.enity.ApplyAddCoinBean;
import com.syrevan.com.zenvovik.logic.model.enity.DoubleCoinBean;
import com.melratec.game.core.net.model.ApiResponse;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * K型赚取金币接口集合
 */
@Keep
public interface KTypeEarnCoinApi {
    /**
     * Key names for request bodies. The string values are what the server reads, so changing a
     * value changes the protocol, while renaming a constant does not.
     */
    String _SIGN = "sign";
    String _UID_TYPE = "uid_type";
    String _TIMES = "times";
    String _TIMESTAMP = "timestamp";
    String _APP_TOKEN = "app_token";
    String _ACCESS_TOKEN = "access_token";
    String _REMAIN_COIN = "remaincoin";
    String _ADDCOIN = "addcoin";
    String _LEVEL = "level";
    String _IS_NEWBIE = "is_newbie";
    String _TOTAL_COIN = "total_coin";
    String _TASKTYPE = "tasktype";
    String _IS_ADD = "isadd";
    String _ADVER_VIDEO = "adver_video";
    String _JILI_VIDEO = "jili_video";
    String _DATA = "data";
    String _TASKIDS = "taskids";
    String _DEVICE_TOKEN = "device_token";
    /**
     * Values sent under uid_type: 1 for the device case and 2 for the login case.
     */
    int _UID_TYPE_DEVICE = 1;
    int _UID_TYPE_LOGIN = 2;
    /**
     * Values sent under times: 0 for a normal award and 1 for a doubled one.
     */
    int _TIMES_NORMAL = 0;
    int _TIMES_DOUBLE = 1;

    /**
     * Values sent under is_newbie, used as a 1/0 flag.
     */
    int _IS_NEWBIE_YES = 1;
    int _IS_NEWBIE_NO = 0;

    /**
     * Candidate base hosts. API_HOST picks between API_TEST and API_FORMAL.
     */
    String API_ALPHA_PRODUCT = "https://games-server.example";
    String API_FORMAL = "https://games-server.example";
    String API_TEST = "http://10.60.81.135:8888";
    /**
     * Evaluated once, when the interface initializes. Only a build that is both not release and
     * debug gets the test host; every other flag combination gets API_FORMAL. For example,
     * release=false with debug=false still yields API_FORMAL.
     */
    String API_HOST = !SdkFlags.release && SdkFlags.debug
            ? API_TEST
            : API_FORMAL;

    /**
     * Further body keys for device and package identification.
     */
    String _SM_DEVICE_ID = "sm_device_id";
    String _APKCHANNEL = "apkchannel";
    String _APKVERSION = "apkversion";
    String _XAID = "xaid";

    /**
     * 刷宝盒子获取刷宝卡劵、刷宝超级福利宝箱
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/coins/add")
    Call<ApiResponse<Object>> cnBoxAddCoin(@Body RequestBody requestInfo);

    /**
     * 刷宝盒子查询刷宝卡劵、刷宝超级福利宝箱获取金币次数
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/coins/check")
    Call<ApiResponse<Object>> cnCheckAddTreasure(@Body RequestBody requestInfo);

    /**
     * 完成任务的金币领取
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/tasks/done")
    Call<ApiResponse<Object>> fetchTaskCoin(@Body RequestBody request);

    /**
     * 每日签到任务列表
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/tasks/dayly_lister")
    Call<ApiResponse<Object>> fetchDailyTaskList(@Body RequestBody request);

    /**
     * 每日签到任务的金币领取
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/tasks/report")
    Call<ApiResponse<Object>> requestDoneDailyTask(@Body RequestBody request);

    /**
     * 新人任务报告金币数据
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/tasks/newtask_check")
    Call<ApiResponse<Object>> checkNewTask(@Body RequestBody request);

    /**
     * 游戏提交分数额度，获取相应的金币数
     */
    @Headers({"Content-Type: application/json"})
    @POST("/v1/gamescoin/add")
    Call<ApiResponse<Object>> requestCoinByScore(@Body RequestBody request);

    /**
     * 申请加币的接口
     */
    @Headers("cache_holder:36000")
    @POST("/5/api/coin/apply_add")
    Call<ApiResponse<ApplyAddCoinBean>> applyAddCoin(@Header("Smdevicefp") String mSmDeviceFpr, @Body RequestBody request);

    /**
     * 加币的接口
     */
    @Headers("cache_holder:36000")
    @POST("/5/api/coin/add")
    Call<ApiResponse<AddCoinBean>> addCoin(@Header("Smdevicefp") String mSmDeviceFpr, @Body RequestBody request);

    /**
     * 双倍获取金币奖励
     */
    @Headers("cache_holder:36000")
    @POST("/5/api/tpm/extra_give")
    Call<ApiResponse<DoubleCoinBean>> doubleCoin(@Header("Smdevicefp") String mSmDeviceFpr, @Body RequestBody request);

}
