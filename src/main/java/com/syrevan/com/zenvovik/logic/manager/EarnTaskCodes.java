/*
 * Result codes for the coin-claim flows; errorMessage gives INVALID_TASK its own text.
 */
package com.syrevan.com.zenvovik.logic.manager;

/**
 * 领取积分任务结果码
 */
public final class EarnTaskCodes {

    public static int NO_NETWORK = 10001;

    public static int SERVER_ERROR = 10002;

    public static int INVALID_TASK = 10003;
}
