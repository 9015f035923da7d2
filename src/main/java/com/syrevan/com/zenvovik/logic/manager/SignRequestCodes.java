/*
 * Integer codes for sign requests: no network, server error, invalid task.
 */
package com.syrevan.com.zenvovik.logic.manager;

public final class SignRequestCodes {
    public static int NO_NETWORK = 10001;
    public static int SERVER_ERROR = 10002;
    public static int INVALID_TASK = 10003;
}
