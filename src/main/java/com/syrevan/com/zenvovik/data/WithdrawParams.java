package com.syrevan.com.zenvovik.data;

/**
 * The withdraw option picked on the withdraw page, handed to the confirm dialog.
 */
public class WithdrawParams {

    public static String amount;
    public static String money;
}
