/*
 * Holds one server reply as decoded by Gson: a status (also read from "ret"), a message, a
 * timestamp (also read from "stime"), a payload of type T and optional paging data.
 */
package com.melratec.game.core.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * @param <T> data的类型
 */
public class ApiResponse<T> {

    /**
     * 未解析到status时为Integer.MIN_VALUE
     */
    @SerializedName(value = "status", alternate = {"ret"})
    public int status = Integer.MIN_VALUE;
    /**
     * 返回的消息
     */
    @SerializedName(value = "msg")
    public String message;
    /**
     * 服务器时间戳
     */
    @SerializedName(value = "timestamp", alternate = {"stime"})
    public long timestamp;
    /**
     * 返回数据
     */
    @SerializedName(value = "data")
    public T data;

    /**
     * Only a status of exactly 100 counts as success, so a reply with neither a status nor a ret
     * key keeps Integer.MIN_VALUE and fails.
     */
    public final boolean isSuccess() {
        return status == 100;
    }

    @SerializedName(value = "pagination")
    public Pagination pagination;


    public static final class Pagination {
        /**
         * 是否存在更多
         */
        @SerializedName(value = "hasMore")
        public int hasMore;

        /**
         * 列表偏移的开始值
         */
        @SerializedName(value = "offset")
        public int offset;
    }

    public boolean cached = false;

}
