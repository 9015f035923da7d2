package com.alterel;

import app.sdk.GameSdk;
import app.sdk.config.RequestManager;

/**
 * The app's preferences by meaning: the coin-ball count and energy progress of the cash widget,
 * the home-page pause time, the WeChat and phone login state. Every value lives in the one store,
 * GameSdk.getInstance().requestManager.
 */
public final class PrefsManager {

    private static final PrefsManager INSTANCE = new PrefsManager();

    private static final String KEY_COIN_COUNT = "key_cash_ball_count";
    private static final String KEY_PROGRESS = "key_cash_energy_progress";
    private static final String KEY_APP_BACK_TIME = "key_app_back_time";
    private static final String KEY_BIND_PREFIX = "key_bind_status_";

    private PrefsManager() {
    }

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    private static RequestManager store() {
        return GameSdk.getInstance().requestManager;
    }

    /**
     * Lit coin balls, 0..3.
     */
    public static int getCoinCount() {
        return store().getInt(KEY_COIN_COUNT, 0);
    }

    public static void setCoinCount(int count) {
        store().putInt(KEY_COIN_COUNT, count);
    }

    /**
     * Energy progress as a decimal string; "0" until one is stored.
     */
    public static String getProgressCount() {
        return store().getString(KEY_PROGRESS, "0");
    }

    public static void setProgressCount(String progress) {
        store().putString(KEY_PROGRESS, progress);
    }

    /**
     * Time the home page was left (ms), or -1 while it is shown.
     */
    public static void setPauseTime(long time) {
        store().putLong(KEY_APP_BACK_TIME, time);
    }

    /**
     * Uuid of the last coin grant, sent again when the grant is confirmed.
     */
    public static void saveUuid(String uuid) {
        store().putString("cash_last_uuid", uuid);
    }

    public long getAppBackTime() {
        String stored = store().getString(KEY_APP_BACK_TIME, null);
        return stored == null ? -1 : store().getLong(KEY_APP_BACK_TIME);
    }

    public void setWechatAuthorized(boolean authorized) {
        store().putBoolean("key_is_wechat_auth", authorized);
    }

    public void setWechatAccessToken(String accessToken) {
        store().putString("key_wechat_access_token", accessToken);
    }

    public void setWechatHeadUrl(String headUrl) {
        store().putString("key_wechat_head_url", headUrl);
    }

    public void setBindStatus(String openId, boolean bound) {
        store().putBoolean(KEY_BIND_PREFIX + openId, bound);
    }

    public boolean isBound(String openId) {
        return store().getBoolean(KEY_BIND_PREFIX + openId);
    }

    public boolean isPhoneLogin() {
        return store().isLoggedIn();
    }

    /**
     * The flag the WeChat login sets and the logout clears (setWechatAuthorized).
     */
    public boolean isWeChatLogin() {
        return store().getBoolean("key_is_wechat_auth");
    }

    public String getPhoneNumber() {
        return store().getPhoneNumber();
    }

    public void putPhoneNumber(String phoneNumber) {
        store().setPhoneNumber(phoneNumber);
    }

    public boolean hasFlag(String name) {
        return store().getFlag(name) != 0;
    }

    public void put(String key, boolean value) {
        store().putBoolean(key, value);
    }

    public void putString(String key, String value) {
        store().putString(key, value);
    }

    public void putInt(String key, int value) {
        store().putInt(key, value);
    }

    public void putLong(String key, long value) {
        store().putLong(key, value);
    }

    public long getLong(String key) {
        return store().getLong(key);
    }
}
