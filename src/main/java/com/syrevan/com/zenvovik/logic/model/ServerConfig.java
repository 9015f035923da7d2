package com.syrevan.com.zenvovik.logic.model;

/**
 * Base URL of the account server that the account requests are sent to.
 */
public final class ServerConfig {

    public static String baseUrl = "https://account.example";

    private ServerConfig() {
    }
}
