/*
 * Holds one withdrawal option's amount, discount and enabled flag as public fields.
 */
package com.syrevan.com.zenvovik.logic.model;

/**
 * 提现信息中的提现配置，网络请求
 */

public final class WithdrawConf {
    public float money;
    public float discount;
    public boolean enabled;
}
