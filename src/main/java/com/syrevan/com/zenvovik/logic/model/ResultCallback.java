package com.syrevan.com.zenvovik.logic.model;

public interface ResultCallback<T> {

    void onSuccess(T data);

    /**
     * errCode is the server's code, or ErrorCodes.CODE_REQUEST_FAILED when the Volley request itself
     * failed or its reply could not be read.
     */
    void onError(int errCode, String errMsg);
}
