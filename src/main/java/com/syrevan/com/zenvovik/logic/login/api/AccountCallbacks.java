/*
 * Declares the result listeners for account calls. All of them share onFailure with a numeric code
 * and message, and each adds an onSuccess that carries that call's payload, if it has one.
 */
package com.syrevan.com.zenvovik.logic.login.api;

public final class AccountCallbacks {

    public static interface ErrorCallback {
        void onFailure(int errorCode, String msg);
    }

    public static interface LoginCallback extends ErrorCallback {
        void onSuccess(Account account);
    }

    public static interface LogoutCallback extends ErrorCallback {
        void onSuccess();
    }

    public static interface SidCallback extends ErrorCallback {
        void onSuccess(String sid);
    }
}
