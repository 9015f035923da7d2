/*
 * Treats an error code as retryable when it equals one of five fixed values; any other code,
 * including 0 and negatives, gives false.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

/**
 * 错误码检查器
 *
 */
public final class ErrorCodeChecker {
    public ErrorCodeChecker() {
    }

    /**
     * 是否可重试错误
     *
     * @param errorCode 错误代码
     * @return 若错误代码属于指定的几种错误，则返回true
     */
    public static boolean isRetryableError(final int errorCode) {
        return errorCode == 50011
                || errorCode == 50006
                || errorCode == 50012
                || errorCode == 4011
                || errorCode == 50013;
    }
}
