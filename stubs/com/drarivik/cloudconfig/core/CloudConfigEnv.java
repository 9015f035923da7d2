package com.drarivik.cloudconfig.core;

import android.content.Context;

/**
 * Stand-in for the cloud-config SDK (not served): the SDK's environment (context, channel,
 * product) and whether it is ready.
 */
public final class CloudConfigEnv {

    private static Context context;
    private static String channel = "";
    private static String product = "";
    private static volatile boolean initFinished;

    private CloudConfigEnv() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setChannelAndProduct(String channelId, String productName) {
        channel = channelId == null ? "" : channelId;
        product = productName == null ? "" : productName;
    }

    public static Context getContext() {
        return context;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getProduct() {
        return product;
    }

    /**
     * Processes hear of new config values through the data-change broadcast.
     */
    public static boolean isDataChangeEnabled() {
        return true;
    }

    public static void onInitFinished() {
        initFinished = true;
    }

    public static boolean isInitFinished() {
        return initFinished;
    }
}
