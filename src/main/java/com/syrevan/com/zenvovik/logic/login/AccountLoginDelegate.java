package com.syrevan.com.zenvovik.logic.login;

/**
 * The account manager's delegate, set when the account service first initialises it.
 */
public final class AccountLoginDelegate {

    private static final AccountLoginDelegate INSTANCE = new AccountLoginDelegate();

    private AccountLoginDelegate() {
    }

    public static AccountLoginDelegate getInstance() {
        return INSTANCE;
    }
}
