/*
 * One row of withdraw history. money starts as "0", and time and status start as null until
 * WithdrawRecordsListener fills them.
 */
package com.syrevan.com.zenvovik.logic.model;

public final class WithdrawRecord {

    public String time;
    public String status;
    public String money = "0";

}
