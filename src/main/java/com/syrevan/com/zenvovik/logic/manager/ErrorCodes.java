/*
 * Numeric codes 10001 to 10003 that manager callbacks pass to showError and reportErrorCode for
 * local request failures.
 */
package com.syrevan.com.zenvovik.logic.manager;

public final class ErrorCodes {

    // 请求失败
    public static int ERROR_REQUEST_FAILED = 10001;
    // 请求返回数据解析失败
    public static int ERROR_PARSE_FAILED = 10002;
    // 请求返回为空
    public static int ERROR_EMPTY_RESPONSE = 10003;

}
