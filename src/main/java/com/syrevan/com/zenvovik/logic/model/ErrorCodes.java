package com.syrevan.com.zenvovik.logic.model;

/**
 * Result codes of the coin-mall requests: the server's success code, and the code given when
 * the request itself failed or its reply could not be read.
 */
public final class ErrorCodes {

    public static final int CODE_OK = 0;
    public static final int CODE_REQUEST_FAILED = -1;

    private ErrorCodes() {
    }
}
