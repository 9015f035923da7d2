package com.syrevan.com.zenvovik.logic.manager;

/**
 * These fields are static but not final, so any code can reassign them.
 */
public final class SignRequestCodes {
    public static int CODE_A = 10001;
    public static int CODE_B = 10002;
    public static int CODE_C = 10003;
}
