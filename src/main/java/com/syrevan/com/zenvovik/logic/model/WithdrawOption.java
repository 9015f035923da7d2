/*
 * One withdraw choice. The parser sets money and discount, and checked starts false.
 */
package com.syrevan.com.zenvovik.logic.model;

public final class WithdrawOption {

    public boolean checked;
    public float money;
    public float discount;

}
