/*
 * Withdraw page data parsed by WithdrawInfoListener: the coin balance, the exchange rate and the
 * selectable amounts.
 */
package com.syrevan.com.zenvovik.logic.model;

import java.util.ArrayList;

public final class WithdrawInfo {

    public float totalCoin = 0f;
    public float exchangeRate = 0f;
    public ArrayList<WithdrawOption> withdrawOptions;
}
