/*
 * Stand-in for the GDT (Tencent) ad SDK class of the same name: a plain replacement with only the
 * members the app calls. It serves one placeholder reward video and bills nothing.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
